/*
 * Turns strings into booleans, ints and longs without throwing on bad number text. The parsers
 * return a given default instead, and the overloads with min and max clamp the parsed or default
 * value into that range. Overloads without a base call the ones with base 10.
 */
package de.torlavia.utils;

public class NumberConverter {

	public static boolean parseBoolean(final String s) {
		// Accepts true or yes in any case, or exactly 1; anything else, such as on or 1 with a
		// space, is false, and a null s throws.
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
	}

	public static int getInteger(final int base, final String s, final int def) {
		try {
			// A null s or a base outside 2 to 36 also throws NumberFormatException, so those cases
			// return def too.
			return Integer.parseInt(s, base);
		} catch (final NumberFormatException x) {
			return def;
		}		
	}

	public static int getInteger(final String s, final int def) {
		return getInteger(10, s, def);
	}

	public static int getInteger(final int base, final String s, final int def, final int min, final int max) {
		int n = getInteger(base, s, def);
		// The default is clamped as well: s "x", def 0, min 5, max 9 gives 5; if min is above max,
		// the result is always max.
		if (n < min) {		// marginal value check
			n = min;
		}
		if (n > max) {
			n = max;
		}
		return n;
	}

	public static int getInteger(final String s, final int def, final int min, final int max) {
		return getInteger(10, s, def, min, max);
	}

	public static long getLong(final int base, final String s, final long def) {
		try {
			return Long.parseLong(s, base);
		} catch (final NumberFormatException x) {
			return def;
		}		
	}

	public static long getLong(final String s, final long def) {
		return getLong(10, s, def);
	}

	public static long getLong(final int base, final String s, final long def, final long min, final long max) {
		long n = getLong(base, s, def);
		if (n < min) {		// marginal value check
			n = min;
		}
		if (n > max) {
			n = max;
		}
		return n;
	}

	public static long getLong(final String s, final long def, final long min, final long max) {
		return getLong(10, s, def, min, max);
	}
}
