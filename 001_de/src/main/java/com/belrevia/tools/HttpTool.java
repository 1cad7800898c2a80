package com.belrevia.tools;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * HTTP utilities.
 */
public class HttpTool {

	/**
	 * Holds static helpers only, so it is never instantiated.
	 */
	private HttpTool() {
	}

	/**
	 * Parse query of HTTP request.
	 * 
	 * @param http HTTP request.
	 * @return map of parameters.
	 */
	public static Map<String, String> parseQuery(final HttpExchange http) {
		return parseQuery(http.getRequestURI());
	}

	/**
	 * Parse query part of the URI.
	 * 
	 * @param uri URI.
	 * @return map of parameters.
	 */
	public static Map<String, String> parseQuery(URI uri) {
		// The raw query keeps percent escapes, so an encoded '&' or '=' inside a name or value
		// cannot split a pair. Decoding happens only after splitting.
		return parseQuery(uri.getRawQuery());
	}

	/**
	 * Parse query part of the URL.
	 * 
	 * @param q query part of the URL.
	 * @return map of parameters.
	 */
	public static Map<String, String> parseQuery(String q) {
		// No query gives an empty map, not null.
		if (q == null) {
			return new HashMap<String, String>();
		}
		// The pieces left empty by "a&&b" are skipped while parsing.
		return parseQuery(q.split("&"));
	}

	/**
	 * Parse query part of the URL.
	 * 
	 * @param q query parameters.
	 * @return map of parameters.
	 */
	private static Map<String, String> parseQuery(String[] q) {
		// One decoder serves every pair. With REPLACE, bad UTF-8 becomes replacement characters,
		// so only a bad or truncated percent escape throws.
		final CharsetDecoder utf8 = Const.utf8.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
		Map<String, String> map = new HashMap<String, String>();
		for (String s : q) {
			if (s.isEmpty()) {
				continue;
			}
			// Splits at the first '=': "a=b=c" gives name "a" and value "b=c", and "flag" alone
			// maps to "".
			int pos = s.indexOf('=');
			String name = pos < 0 ? s : s.substring(0, pos);
			String value = pos < 0 ? "" : s.substring(pos + 1);
			// If decoding throws, that part keeps its undecoded text. The name is decoded first,
			// so a bad value can still sit under a decoded name.
			try {
				name = decode(utf8, name);
				value = decode(utf8, value);
			} catch (CharacterCodingException e) {
			}
			// A repeated name keeps the value of its last occurrence.
			map.put(name, value);
		}
		return map;
	}

	/**
	 * Returns a new String composed from the given URL-encoded String by converting each triplet of the form
	 * '%' xy, representing a byte in hex radix, to a (single-byte) char, then decoding the resulting byte array according the given charset.
	 * All other characters of the given string are copied literally into the resulting string.
	 * 
	 * @param	dec a character set decoder.
	 * @param	s a URL-encoded string.
	 * @return	a decoded string.
	 * @throws	CharacterCodingException an invalid encoding.
	 */
	private static String decode(CharsetDecoder dec, String s) throws CharacterCodingException {
		if (s == null) {
			return s;
		}
		final int n = s.length();
		if (n == 0) {
			return s;
		}
		// Buffers of length n are enough, because every three input characters of an escape yield
		// one byte and at most one char.
		final StringBuffer sb = new StringBuffer(n);
		final ByteBuffer bb = ByteBuffer.allocate(n);
		final CharBuffer cb = CharBuffer.allocate(n);
		int pos = 0;
		while (pos < n) {
			char c = s.charAt(pos);
			// '+' is copied as it is, not turned into a space.
			if (c != '%') {
				sb.append(c);
				pos++;
			} else {
				bb.clear();
				// Adjacent escapes are gathered into one byte run, so a multi-byte sequence such
				// as %C3%A9 decodes to a single char.
				do {
					// A cut-off escape such as "%4" at the end of the string throws.
					if (pos + 3 > n) {
						throw new CharacterCodingException();
					}
					bb.put(decode(s.charAt(pos + 1), s.charAt(pos + 2)));
					pos += 3;
				} while (pos < n && s.charAt(pos) == '%');
				bb.flip();
				cb.clear();
				// Reset is needed because the same decoder is reused for every run and every pair.
				dec.reset();
				// Passing true as the end-of-input flag makes an incomplete trailing sequence go
				// through the REPLACE action instead of waiting for more bytes.
				CoderResult rc = dec.decode(bb, cb, true);
				if (!rc.isUnderflow()) {
					throw new CharacterCodingException();
				}
				rc = dec.flush(cb);
				if (!rc.isUnderflow()) {
					throw new CharacterCodingException();
				}
				cb.flip();
				sb.append(cb.toString());
			}
		}
		return sb.toString();
	}
	/**
	 * Convert two ASCII characters to byte value.
	 * @param c1 first hex digit.
	 * @param c2 second hex digit.
	 * @return byte value.
	 * @throws CharacterCodingException bad characters.
	 */
	private static byte decode(char c1, char c2) throws CharacterCodingException {
		// For example '4' and '1' give (4 << 4) | 1 = 0x41 = 65.
		return (byte) (((decode(c1) & 0xF) << 4) | (decode(c2) & 0xF));
	}

	/**
	 * Convert one ASCII character to byte value (four bits).
	 * @param c hex digit.
	 * @return byte value.
	 * @throws CharacterCodingException bad character.
	 */
	private static int decode(char c) throws CharacterCodingException {
		if ((c >= '0') && (c <= '9')) {
			return c - '0';
		}
		if ((c >= 'A') && (c <= 'F')) {
			return (c - 'A') + 10;
		}
		if ((c >= 'a') && (c <= 'f')) {
			return (c - 'a') + 10;
		}
		// Any character outside 0-9, A-F and a-f is rejected.
		throw new CharacterCodingException();
	}

	/**
	 * Send HTTP response with text message.
	 * @param http request/response data.
	 * @param code response code.
	 * @param text message text.
	 */
	public static void reply(final HttpExchange http, final int code, final String text) {
		reply(http, code, "text/plain", text);
	}

	/**
	 * Send HTTP response with text message.
	 * @param http request/response data.
	 * @param code response code.
	 * @param ctype response content type.
	 * @param text message text.
	 */
	public static void reply(final HttpExchange http, final int code, final String ctype, final String text) {
		reply(http, code, ctype, text.getBytes(Const.utf8));
	}

	/**
	 * Send HTTP response with data.
	 * @param http request/response data.
	 * @param code response code.
	 * @param ctype response content type.
	 * @param data message data bytes.
	 */
	public static void reply(final HttpExchange http, final int code, final String ctype, final byte[] data) {
		Headers h;
		// set replaces any Content-Type that was set earlier.
		h = http.getResponseHeaders();
		h.set("Content-Type", ctype);
		try {
			// A length of 0 sends the body chunked, so its size need not be known beforehand.
			http.sendResponseHeaders(code, 0);
			http.getResponseBody().write(data);
		} catch (IOException e) {
		}
		// The exchange is closed whether or not the write succeeded.
		http.close();
	}

	/**
	 * Send HTTP response with text message.
	 * @param http request/response data.
	 * @param code response code.
	 * @param text message lines.
	 */
	public static void reply(final HttpExchange http, final int code, final String[] text) {
		reply(http, code, "text/plain", text);
	}

	/**
	 * Send HTTP response with text message.
	 * @param http request/response data.
	 * @param code response code.
	 * @param ctype response content type.
	 * @param text message lines.
	 */
	public static void reply(final HttpExchange http, final int code, final String ctype, final String[] text) {
		// Lines are separated by CR LF (bytes 13, 10).
		reply(http, code, ctype, text, new byte[] {13, 10});
	}

	/**
	 * Send HTTP response with text message.
	 * @param http request/response data.
	 * @param code response code.
	 * @param ctype response content type.
	 * @param text message lines.
	 * @param crlf new line character sequence.
	 */
	public static void reply(final HttpExchange http, final int code, final String ctype, final String[] text, final byte[] crlf) {
		// Streams each line's UTF-8 bytes followed by crlf, including after the last line, without
		// building the whole body in memory. An empty array gives an empty body.
		InputStream is = new InputStream() {
			private byte[] buf;
			private boolean end = false;
			// index is the last line loaded; -1 means none yet.
			private int index = -1;
			private int pos = 0;

			@Override
			public int read() throws IOException {
				while(true) {
					if (buf == null) {
						// end means a line has just finished and its separator comes next.
						if (end) {
							buf = crlf;
							pos = 0;
							end = false;
						} else {
							// The stream ends only after the last line's separator has been sent.
							if (index + 1 == text.length) {
								return -1;
							}
							buf = text[++index].getBytes(Const.utf8);
							pos = 0;
							end = true;
						}
					} else {
						// An empty line has no bytes, so the loop goes straight on to its
						// separator.
						if (pos == buf.length) {
							buf = null;
						} else {
							return buf[pos++] & 0xFF;
						}
					}
				}
			}
		};
		reply(http, code, ctype, is);
		FileTool.close(is);
	}

	/**
	 * Send HTTP response with data.
	 * @param http request/response data.
	 * @param code response code.
	 * @param ctype response content type.
	 * @param is message data input stream.
	 */
	public static void reply(final HttpExchange http, final int code, final String ctype, final InputStream is) {
		Headers h;
		h = http.getResponseHeaders();
		h.set("Content-Type", ctype);
		try {
			http.sendResponseHeaders(code, 0);
			FileTool.copy(is, http.getResponseBody());
		} catch (IOException e) {
		}
		http.close();
	}

	/**
	 * Send HTTP response with document.
	 * @param http request/response data.
	 * @param code response code.
	 * @param root root document element.
	 */
	public static void reply(final HttpExchange http, final int code, final Element root) {
		reply(http, code, "text/xml", root);
	}

	/**
	 * Send HTTP response with document.
	 * @param http request/response data.
	 * @param code response code.
	 * @param ctype response content type.
	 * @param root root document element.
	 */
	public static void reply(final HttpExchange http, final int code, final String ctype, final Element root) {
		Headers h;
		h = http.getResponseHeaders();
		h.set("Content-Type", ctype);
		try {
			http.sendResponseHeaders(code, 0);
			DOM.save(root, http.getResponseBody());
		} catch (IOException | TransformerException e) {
		}
		http.close();
	}

	/**
	 * Send 400 Bad Request response with cause.
	 * @param http request/response data.
	 * @param cause error cause text.
	 */
	public static void reply400(HttpExchange http, String cause) {
		reply(http, 400, new StringBuilder().append("400 Bad Request\r\ncause: ").append(cause).append("\r\n").toString());
	}

	/**
	 * Send 403 Forbidden response.
	 * @param http request/response data.
	 */
	public static void reply403(final HttpExchange http) {
		reply(http, 403, "403 Forbidden\r\n");
	}

	/**
	 * Send 404 Not Found error. 
	 * @param http request/response data.
	 */
	public static void reply404(final HttpExchange http) {
		// The request path is echoed back in the body.
		String path = http.getRequestURI().getPath();
		reply(http, 404, new StringBuilder().append("404 Not Found\r\npath: ").append(path).append("\r\n").toString());
	}

	/**
	 * Send 405 Method Not Allowed response.
	 * @param http request/response data.
	 */
	public static void reply405(final HttpExchange http) {
		reply(http, 405, "405 Method Not Allowed\r\n");
	}

	/**
	 * Send 500 Internal Server Error response.
	 * @param http request/response data.
	 */
	public static void reply500(final HttpExchange http) {
		reply(http, 500, "500 Internal Server Error\r\n");
	}

}
