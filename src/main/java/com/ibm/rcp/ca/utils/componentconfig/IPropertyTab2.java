package com.ibm.rcp.ca.utils.componentconfig;

/**
 * Extends the tab with access to the settings dialog, so it can add the standard title and
 * preference areas.
 */
public interface IPropertyTab2 extends IPropertyTab {

	/**
	 * Set the component properties ui factory which will give access to the Component Setings Dialog for
	 * example, the ability to add composites to the component settings dialog and so on.
	 */
	public void setComponentSettingsUIFactory(IComponentSettingsUIFactory uiFactory);
}
