package de.torlavia.coyonet;

import java.awt.Point;

/**
 * Plain holder of message-viewer filter and paging values. Fields are public and may be null.
 */
public class MessageParameters
{
	public static final int DEFAULT_SKIP_ROW = 0;
	public static final int DEFAULT_ROW_COUNT = 50;
	public static final boolean DEFAULT_NO_CLEAR_MSG = true;

	
	/**
	 * Set only by the constructor taking a Point or by setParentLocation, and null otherwise.
	 */
	private Point parentLocation = null;
	public String msgID = null;
	public String msgServerID = null;
	public String msgEngine = null;
	public String msgEngineType = null;
	public String msgBehaviour = null;
	public String msgSeverity = null;
	/**
	 * Paging defaults skip no rows and fetch 50.
	 */
	public int skipRow = DEFAULT_SKIP_ROW;
	public int rowCount = DEFAULT_ROW_COUNT;
	/**
	 * The constructors set this to false. Only the constructor taking noClearMsg can set it to
	 * true.
	 */
	public boolean noClearMsg = false;

	
	public String msgPending = null;

	
	public MessageParameters(String msgSeverity, String msgBehaviour, String msgID, String msgServerID, String msgEngine, String msgEngineType, String msgPending, int skipRow,int rowCount) 
	{
		this.msgSeverity = msgSeverity;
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

	public MessageParameters(String msgSeverity, String msgBehaviour, String msgID, String msgServerID, String msgEngine, String msgEngineType, String msgPending, int skipRow,int rowCount, boolean noClearMsg) 
	{
		this.msgSeverity = msgSeverity;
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

	public Point getParentLocation() {
		return parentLocation;
	}

	public void setParentLocation(Point location) {
		parentLocation = location;
	}

}
