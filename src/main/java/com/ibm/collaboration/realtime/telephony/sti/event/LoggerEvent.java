package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.logging.Level;

/**
 * Sends a log record as an event. The throwable is split into class name, message and stack trace,
 * so no exception object is carried.
 */
public interface LoggerEvent  extends STIEvent
{
	/**
	 * Type string for log records; receivers match this exact text.
	 */
	public static final String TYPE = "logger";
	//Attribute
	//long
	long getTime();
	//Attribute
	//String
	String getName();
	//Attribute
	//Level
	Level getLevel();
	//Attribute
	//String
	String getMessage();
	//Attribute
	//String
	String getThrowableClass();
	//Attribute
	//String
	String getThrowableMessage();
	//Attribute
	//Array of StackTraceElement
	StackTraceElement[] getStackTrace();
}
