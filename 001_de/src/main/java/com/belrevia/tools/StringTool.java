package com.belrevia.tools;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * String utilities.
 */
public class StringTool {
	
	private StringTool() {
	}
	
	/**
	 * Join string elements.
	 * 
	 * @param s      string to append argument strings to.
	 * @param delimiter delimiter string.
	 * @param c      collection of arguments.
	 */
	private static void join(StringBuilder s, String delimiter, Collection<?> c) {
		// Nested collections and arrays are flattened in order, at any depth.
		for (Object arg : c) {
			if (arg instanceof Collection<?>) {
				join(s, delimiter, (Collection<?>) arg);
				continue;
			}
			if (arg != null && arg.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(arg); i++) {
					join(s, delimiter, new Object[] { Array.get(arg, i) });
				}
				continue;
			}
			// The delimiter is added only once the builder holds text. join(",", "a", list of
			// "b","c") gives "a,b,c", and empty strings before any text leave no delimiter.
			if (s.length() > 0) {
				s.append(delimiter);
			}
			s.append(String.valueOf(arg));
		}
	}

	/**
	 * Append an array of string elements.
	 * 
	 * @param s      string to append strings to.
	 * @param delimiter delimiter string.
	 * @param args   argument strings.
	 */
	private static void join(StringBuilder s, String delimiter, Object[] args) {
		for (Object arg : args) {
			if (arg instanceof Collection<?>) {
				join(s, delimiter, (Collection<?>) arg);
				continue;
			}
			if (arg != null && arg.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(arg); i++) {
					join(s, delimiter, new Object[] { Array.get(arg, i) });
				}
				continue;
			}
			if (s.length() > 0) {
				s.append(delimiter);
			}
			s.append(String.valueOf(arg));
		}
	}
	
	/**
	 * Join text values.
	 * 
	 * @param delimiter delimiter string.
	 * @param args      argument strings.
	 * @return joined text.
	 */
	public static String join(String delimiter, Object... args) {
		StringBuilder s = new StringBuilder();
		join(s, delimiter, args);
		return s.toString();
	}

}
