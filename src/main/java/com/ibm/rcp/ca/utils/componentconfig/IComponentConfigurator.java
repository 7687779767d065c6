package com.ibm.rcp.ca.utils.componentconfig;

/**
 * Implemented by parts whose properties can be edited and saved through a saveable manager.
 */
public interface IComponentConfigurator {

	/**
	 * Set a property manager that enables the edit of properties and triggers a style change.
	 * 
	 * @param propMgr
	 */
	public void setSaveablePropertyManager(ISaveablePropertyManager propMgr);
	
}
