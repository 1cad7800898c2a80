package com.belrevia.tools;

import java.util.GregorianCalendar;

/**
 * Time and date utilities.
 */
public class TimeTool {
	
	private TimeTool() {
	}
	
	/**
	 * Create Gregorian calendar date.
	 * @param t milliseconds since epoch
	 * @return calendar date.
	 */
	public static GregorianCalendar gregorian(long t) {
		// Uses the default time zone and locale; only the instant comes from t.
		GregorianCalendar g = new GregorianCalendar();
		g.setTimeInMillis(t);
		return g;
	}
	
}
