/*
 * Event describing a change to a list model by a type code and the changed objects; its setters
 * are protected, so only same-package classes or subclasses can fill it in.
 */
package com.ibm.collaboration.realtime.bcs.model;

import java.util.EventObject;

public class BCSListModelEvent extends EventObject{
	
	private static final long serialVersionUID = 1323338165906792495L;

	/**
	 * getType returns one of these codes once setType has been called.
	 */
	public static final int TYPE_ADDED = 0;
	public static final int TYPE_REMOVED = 1;
	public static final int TYPE_UPDATED = 2;
	
	// type defaults to not set
	private int type = -1;
	
	private Object[] changed;
	
	public BCSListModelEvent(Object source) {
		super(source);
	}	
	
	protected void setType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	protected void setObject(Object[] changed){
		this.changed = changed;
	}
	
	/**
	 * Returns the stored array itself, so changes made by a caller show up in this event.
	 */
	public Object[] getObject(){
		return changed;
	}
}
