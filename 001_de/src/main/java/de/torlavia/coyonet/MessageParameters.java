/*
 * Holds the filter, paging and placement settings of a message query as mutable fields, set by a
 * constructor or by fromString. toString and fromString turn the whole set into one URL-encoded
 * name=value string and back, using NAMES as the shared key list. parentLocation is the only
 * private field and is reached through its getter and setter.
 */
package de.torlavia.coyonet;

import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MessageParameters
{
	/**
	 * Defaults used by the no-argument constructor, and by fromString when skipRow or rowCount is
	 * missing from the text.
	 */
	public static final int DEFAULT_SKIP_ROW = 0;
	public static final int DEFAULT_ROW_COUNT = 50;
	public static final boolean DEFAULT_NO_CLEAR_MSG = true;

	
	private Point parentLocation = null;
	public String msgID = null;
	public String msgServerID = null;
	public String msgEngine = null;
	public String msgEngineType = null;
	public String msgBehaviour = null;
	public String msgSeverity = null;
	public String msgText = null;
	public String msgSubject = null;
	/**
	 * The date filter: one date, or two joined by a comma for BETWEEN.
	 */
	public String msgDate = null;
	/**
	 * Extra SQL that getMessage and getMessageCount append to their WHERE clause when it is set.
	 */
	public String msgWhere = null;
	public int skipRow = DEFAULT_SKIP_ROW;
	public int rowCount = DEFAULT_ROW_COUNT;
	public boolean noClearMsg = false;

	
	public String msgPending = null;

	
	/**
	 * Sets the given filter and paging fields; msgText, msgSubject, msgDate and msgWhere keep
	 * their null initializers, and noClearMsg is false.
	 */
	public MessageParameters(String msgSeverity, String msgBehaviour, String msgID, String msgServerID, String msgEngine, String msgEngineType, String msgPending, int skipRow,int rowCount) 
	{
		this.msgSeverity = msgSeverity;
		this.msgBehaviour = msgBehaviour;
		this.msgID = msgID;
		this.msgServerID = msgServerID;
		this.msgEngine = msgEngine;
		this.msgEngineType = msgEngineType;
		this.msgPending = msgPending;
		this.skipRow = skipRow;
		this.rowCount = rowCount;
		noClearMsg = false;
		parentLocation = null;
	}

	public MessageParameters(String msgSeverity, String msgBehaviour, String msgID, String msgServerID, String msgEngine, String msgEngineType, Point parentLocation, String msgPending, int skipRow,int rowCount) 
	{
		this.msgSeverity = msgSeverity;
		this.msgBehaviour = msgBehaviour;
		this.msgID = msgID;
		this.msgServerID = msgServerID;
		this.msgEngine = msgEngine;
		this.msgEngineType = msgEngineType;
		this.msgPending = msgPending;
		this.skipRow = skipRow;
		this.rowCount = rowCount;
		noClearMsg = false;
		this.parentLocation = parentLocation;
	}

	/**
	 * Takes noClearMsg from the caller; parentLocation stays null from its field initializer.
	 */
	public MessageParameters(String msgSeverity, String msgBehaviour, String msgID, String msgServerID, String msgEngine, String msgEngineType, String msgPending, int skipRow,int rowCount, boolean noClearMsg) 
	{
		this.msgSeverity = msgSeverity;
		this.msgBehaviour = msgBehaviour;
		this.msgID = msgID;
		this.msgServerID = msgServerID;
		this.msgEngine = msgEngine;
		this.msgEngineType = msgEngineType;
		this.msgPending = msgPending;
		this.skipRow = skipRow;
		this.rowCount = rowCount;
		this.noClearMsg = noClearMsg;
	}


	public MessageParameters()	
	{
		msgSeverity = null;
		msgID = null;
		msgServerID = null;
		msgEngine = null;
		msgEngineType = null;
		msgPending = null;
		msgBehaviour = null;
		skipRow = DEFAULT_SKIP_ROW;
		rowCount = DEFAULT_ROW_COUNT;
		noClearMsg = false;
	}

	/**
	 * Field names in the same order as the values array built in toString: the two must line up
	 * index by index, and fromString looks fields up by these same names.
	 */
	private static final String[] NAMES = { "msgID", "msgServerID", "msgEngine", "msgEngineType", "msgBehaviour",
			"msgSeverity", "msgText", "msgSubject", "msgDate", "msgWhere", "msgPending", "skipRow", "rowCount",
			"noClearMsg", "parentLocation" };

	/**
	 * Every field as name=value pairs joined by '&amp;', each value URL-encoded. A null field is left
	 * out, so fromString sets it back to null.
	 */
	@Override
	public String toString() {
		// The numbers and the flag are always written; string fields and parentLocation are
		// skipped when null. Example: with only msgID "a b" set and defaults elsewhere, the result
		// is msgID=a+b&skipRow=0&rowCount=50&noClearMsg=false.
		String[] values = { msgID, msgServerID, msgEngine, msgEngineType, msgBehaviour, msgSeverity, msgText,
				msgSubject, msgDate, msgWhere, msgPending, String.valueOf(skipRow), String.valueOf(rowCount),
				String.valueOf(noClearMsg), parentLocation == null ? null : parentLocation.x + "," + parentLocation.y };
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < NAMES.length; i++) {
				if (values[i] != null) {
					if (sb.length() > 0)
						sb.append('&');
					// Encoding escapes any '&', '=' or ',' inside a value, which is what lets
					// fromString split on those characters.
					sb.append(NAMES[i]).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * Sets every field from the form that toString writes; a field that the text does not name
	 * becomes null, or takes its default.
	 */
	public void fromString(String text) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Null text yields an empty map, so every string field becomes null and the numbers
			// take their defaults. A pair with no '=' or an empty name is dropped, and a repeated
			// name keeps its last value.
			for (String pair : text == null ? new String[0] : text.split("&")) {
				int pos = pair.indexOf('=');
				if (pos > 0)
					map.put(pair.substring(0, pos), URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		msgID = map.get("msgID");
		msgServerID = map.get("msgServerID");
		msgEngine = map.get("msgEngine");
		msgEngineType = map.get("msgEngineType");
		msgBehaviour = map.get("msgBehaviour");
		msgSeverity = map.get("msgSeverity");
		msgText = map.get("msgText");
		msgSubject = map.get("msgSubject");
		msgDate = map.get("msgDate");
		msgWhere = map.get("msgWhere");
		msgPending = map.get("msgPending");
		// A value that is present but not numeric makes parseInt throw NumberFormatException, and
		// the fields assigned before it stay changed.
		skipRow = map.containsKey("skipRow") ? Integer.parseInt(map.get("skipRow")) : DEFAULT_SKIP_ROW;
		rowCount = map.containsKey("rowCount") ? Integer.parseInt(map.get("rowCount")) : DEFAULT_ROW_COUNT;
		// parseBoolean gives false for null or for any text other than "true" (case ignored), so a
		// missing entry means false.
		noClearMsg = Boolean.parseBoolean(map.get("noClearMsg"));
		parentLocation = null;
		if (map.containsKey("parentLocation")) {
			// The value is already decoded, so "10%2C20" arrives as "10,20" and becomes
			// Point(10,20); text with no comma makes xy[1] throw ArrayIndexOutOfBoundsException.
			String[] xy = map.get("parentLocation").split(",");
			parentLocation = new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		}
	}

	public Point getParentLocation() {
		return parentLocation;
	}

	public void setParentLocation(Point location) {
		parentLocation = location;
	}

}
