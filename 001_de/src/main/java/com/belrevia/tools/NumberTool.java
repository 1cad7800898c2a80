package com.belrevia.tools;

/**
 * Number utilities.
 */
public class NumberTool {
	
	private NumberTool() {
	}
	
	/**
	 * Convert string to boolean.
	 * @param s string
	 * @return boolean value.
	 */
	public static boolean parseBoolean(String s) {
		// "true" and "yes" match in any case, while "1" must match exactly. Anything else gives
		// false, and null throws.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Convert string to integer.
	 * @param s string.
	 * @param def default value.
	 * @return number.
	 */
	public static int parseInt(String s, int def) {
		try {
			// Null, non-numeric or out-of-range text gives def.
			return Integer.parseInt(s);
		} catch (NumberFormatException x) {
			return def;
		}
	}
	
	/**
	 * Round value down to round multiple.
	 * @param value value to round
	 * @param mod multiple modulus
	 * @return rounded
	 */
	public static long roundDown(long value, long mod) {
		if (mod < 1) {
			throw new IllegalArgumentException("mod");
		}
		// Java's % rounds toward zero, so negative values need adjusting. Example: -7 with mod 5
		// becomes -6, then -5, then -10. The increment keeps an exact multiple like -5 at -5.
		boolean fix = value < 0;
		if (fix) {
			value++;
		}
		value -= value % mod;
		if (fix) {
			value -= mod;
		}
		return value;
	}
	
	/**
	 * Round value up to round multiple.
	 * @param value value to round
	 * @param mod multiple modulus
	 * @return rounded
	 */
	public static long roundUp(long value, long mod) {
		if (mod < 1) {
			throw new IllegalArgumentException("mod");
		}
		long diff;
		// For a negative value diff is zero or below, so subtracting moves toward zero, which is
		// up. Example: -7 gives -5, 7 gives 10.
		diff = value % mod;
		value -= diff;
		if (diff > 0) {
			value += mod;
		}
		return value;
	}
	
}
