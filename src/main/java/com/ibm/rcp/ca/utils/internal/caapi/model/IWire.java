/*
 * Read-only wire linking a source id's property to a target id's action.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model;

public interface IWire {
	
	public String getSourceId();
	
	public String getTargetId();

	public String getId();

	public String getObjectId();

	public String getOrdinal();

	public String getProperty();

	public String getAction();
	
	public String getParam();	
}
