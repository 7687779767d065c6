/*
 * Adds persistence to the property manager, either a plain save or a save followed by a refresh.
 */
package com.ibm.rcp.ca.utils.componentconfig;

public interface ISaveablePropertyManager extends IPropertyManager  {
	
	public void save();
	
	public void saveAndRefresh();

}
