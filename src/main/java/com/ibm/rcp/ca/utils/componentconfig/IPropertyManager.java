/*
 * Declares a string property store keyed by name, with set, delete, lookup and listing.
 */
package com.ibm.rcp.ca.utils.componentconfig;

public interface IPropertyManager {

	public void setProperty(String name, String value);
	
	public void deleteProperty(String name);
	
	public String getProperty(String name);
	
	public String[] getProperties();
	
}
