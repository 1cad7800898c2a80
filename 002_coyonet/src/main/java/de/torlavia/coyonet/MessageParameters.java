/*
 * Mutable holder for message query and display settings: identifiers, engine, severity, behaviour,
 * pending value, text and subject, plus the paging values skipRow and rowCount and a noClearMsg
 * flag. The three argument constructors differ in whether they take a parent Point or a noClearMsg
 * value, and the no-argument one applies the paging defaults.
 */
package de.torlavia.coyonet;

import java.awt.Point;

public class MessageParameters {

	/**
	 * Paging defaults applied only by the no-argument constructor; the other constructors store
	 * skipRow and rowCount as given, with no range checks.
	 */
	public static final int DEFAULT_SKIP_ROW=0;
	public static final int DEFAULT_ROW_COUNT=50;
	public static final boolean DEFAULT_NO_CLEAR_MSG=true;
	
  	public String msgID;
  	public String msgServerID;
  	public String msgEngine;
  	public String msgEngineType;
  	public String msgBehaviour;
  	public String msgSeverity;
  	public String msgText;
  	public String msgSubject;
  	public int skipRow;
  	public int rowCount;
  	/**
  	 * The only private field, reachable through the getter and setter; it stays null unless set
  	 * through the Point constructor or setParentLocation.
  	 */
  	private Point parentLocation;
  	public boolean noClearMsg;
  	public String msgPending;
  	
  	public MessageParameters(
  							String severity, String behaviour,
  							String msgID, String msgServerID, String msgEngine, String msgEngineType, String msgPending,
  							String text, String subject, int skipRow, int rowCount) {
 					this.msgSeverity=severity;
					this.msgID=msgID;
					this.msgServerID=msgServerID;
					this.msgEngine=msgEngine;
					this.msgEngineType=msgEngineType;
					this.msgPending=msgPending; 						
					this.msgText=text;
					this.msgSubject=subject;
					this.skipRow=skipRow;
					this.rowCount=rowCount;				
					this.noClearMsg=false;
					this.parentLocation=null;
					this.msgBehaviour=behaviour;
  	}
  	
  	/**
  	 * Differs from the first constructor only by also storing a parent Point; noClearMsg is still
  	 * false.
  	 */
  	public MessageParameters(
							String severity, String behaviour,
							String messageID, String messageServerID, String messageEngine, String messageEngineType, Point parentLocation, String pending,
							String msgText, String msgSubject, int skipRow, int rowCount) {
		this.msgSeverity=severity;
		this.msgID=messageID;
		this.msgServerID=messageServerID;
		this.msgEngine=messageEngine;
		this.msgEngineType=messageEngineType;
		this.msgPending=pending; 
		this.msgText=msgText;
		this.msgSubject=msgSubject;
		this.skipRow=skipRow;
		this.rowCount=rowCount;				
		this.noClearMsg=false;
		this.parentLocation=parentLocation;
		this.msgBehaviour=behaviour;
	}
  	
  	/**
  	 * The only constructor that takes noClearMsg; parentLocation keeps the field default of null.
  	 */
  	public MessageParameters(
							String messageSeverity, String messageBehaviour,
							String messageID, String messageServerID, String messageEngine, String messageEngineType, String messagePending,
							String msgText, String msgSubject, int skipRow, int rowCount, boolean noClearMsg) { 
		this.msgSeverity=messageSeverity;
		this.msgID=messageID;
		this.msgServerID=messageServerID;
		this.msgEngine=messageEngine;
		this.msgEngineType=messageEngineType;
		this.msgPending=messagePending; 
		this.msgText=msgText;
		this.msgSubject=msgSubject;
		this.skipRow=skipRow;
		this.rowCount=rowCount;				
		this.noClearMsg=noClearMsg;
		this.msgBehaviour=messageBehaviour;
	}
  	
  	/**
  	 * Leaves every string null and uses the paging defaults, so skipRow is 0 and rowCount is 50;
  	 * noClearMsg is false.
  	 */
  	@SuppressWarnings("unused")
	public MessageParameters() {
  		msgSeverity=null;
  		msgID=null;
  		msgServerID=null;
  		msgEngine=null;
  		msgEngineType=null;
  		msgPending=null;
  		msgBehaviour=null;
  		msgText=null;
  		msgSubject=null;
  		skipRow=DEFAULT_SKIP_ROW;
  		rowCount=DEFAULT_ROW_COUNT;
  		noClearMsg=false;
  	}

	public Point getParentLocation() {
		return parentLocation;
	}

	public void setParentLocation(Point parentLocation) {
		this.parentLocation = parentLocation;
	}
}
