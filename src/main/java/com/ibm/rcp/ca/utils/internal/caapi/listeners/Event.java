/*
 * Carries one notification: the object that raised it, an array of affected objects and an integer
 * type code from EventTypes. All are fixed at construction and read back through getters that log
 * each return to the package logger.
 */
package com.ibm.rcp.ca.utils.internal.caapi.listeners;

import java.util.logging.Logger;

/**
 * <p>Base class for all event types</p>
 * 
 */
public class Event {
	private static Logger logger = Logger.getLogger(Event.class.getPackage().getName());
	private static final String CLAZZ = Event.class.getName();
	private Object source = null;
	private Object [] objects = null;
	private int eventType;

	/*
	 * Constructors
	 */	
	public Event(Object source, Object [] objects, int eventType)
	{
		logger.entering( CLAZZ, "Event", new Object[] { source, objects, new Integer(eventType) } );

		this.source = source;
		// The array is kept by reference as passed, so later changes by the caller show through
		// getObjects.
		this.objects = objects;
		this.eventType = eventType;

		logger.exiting( CLAZZ, "Event" );
	}
	
	public Event(Object source, Object object, int eventType)
	{
		logger.entering( CLAZZ, "Event", new Object[] { source, object, new Integer(eventType) } );
		this.source = source;
		// Wraps the single object in a one-element array; a null object still gives length one.
		this.objects = new Object []{object}; 
		this.eventType = eventType;

		logger.exiting( CLAZZ, "Event" );
	}

	public Object [] getObjects()
	{
		logger.exiting( CLAZZ, "getObjects", objects );
		return objects;
	}
	
	public Object getSource()
	{
		logger.exiting( CLAZZ, "getSource", source);
		return source;
	}

	public int getEventType()
	{
		logger.exiting( CLAZZ, "getEventType", new Integer(eventType));
		return eventType;
	}

}
