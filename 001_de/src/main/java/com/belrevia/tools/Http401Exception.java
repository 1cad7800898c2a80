/*
 * Signals an HTTP 401 Unauthorized response for a given URL.
 */
package com.belrevia.tools;

import java.net.HttpURLConnection;
import java.net.URL;

public class Http401Exception extends HttpResponseException{
	
	private static final long serialVersionUID = 1L;

	public Http401Exception(URL url){
		super(HttpURLConnection.HTTP_UNAUTHORIZED, url);
	}
	
}
