package com.belrevia.tools;

import java.nio.charset.Charset;

/**
 * Shared constants.
 */
public class Const {

	/** The UTF-8 charset. */
	public static final Charset utf8 = Charset.forName("UTF-8");

	private Const() {
	}
}
