package com.ibm.rcp.ca.utils.componentconfig;

/**
 * This interface provide the ability to create a complex control, this is
 * OPTIONAL for a IComponentPreferenceType
 *
 */
public interface IAdvancedComponentPreferenceType extends IComponentPreferenceType {
	
	
	
	/**
	 * Set the property manager, this allows the viewer to display names as appropriate.
	 * 
	 * @param propManager the manager where the property names are held.
	 */
	public void setPropertyManager(IPropertyManager propManager);
}
