package com.belrevia.tools;

import java.util.Base64;

/**
 * Byte conversions.
 */
public class ByteTool {

	private ByteTool() {
	}

	/**
	 * Base64 of the UTF-8 bytes of a string, e.g. "user:pw" gives "dXNlcjpwdw==".
	 */
	public static String encodeBase64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(Const.utf8));
	}
}
