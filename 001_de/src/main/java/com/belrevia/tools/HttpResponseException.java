package com.belrevia.tools;

import java.io.IOException;
import java.net.URL;

/**
 * HTTP response error with code number and URL.
 */
public class HttpResponseException extends IOException {
	
	private static final long serialVersionUID = 1;
	private final int code;
	private final URL url;
	
	/**
	 * Constructor.
	 * @param code HTTP response code.
	 * @param url request URL.
	 */
	public HttpResponseException(int code, URL url) {
		// The message reads "Server returned HTTP response code: 404 for URL: " followed by the
		// URL's text. A null URL is appended as "null".
		super(new StringBuilder().append("Server returned HTTP response code: ").append(code).append(" for URL: ").append(url).toString());
		this.code = code;
		this.url = url;
	}
	
	/**
	 * Return HTTP response code.
	 * @return code.
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * Return request URL.
	 * @return URL.
	 */
	public URL getURL() {
		return url;
	}
	
}
