package com.ibm.rcp.ca.utils.componentconfig;

import org.eclipse.swt.widgets.Composite;

/**
 * This interface is passed to IPropertyTab2 objects so that they can query for information
 * about the general Component Settings UI
 */
public interface IComponentSettingsUIFactory {
	/**
	 * Invoking this method will add the composite that displays the name and title of the component.
	 * This is useful in case the IPropertyTab implementer wants to add the wvbParameterArea inside
	 * the tab, and just display the property tab page below this area.
	 */
	public Composite addTitleAndDescArea(Composite parent);
	
	/**
	 * This method should be used in case the component property page wants to display its controls
	 * within the default area inside the Component Properties Area (where preferences are
	 * normally shown).
	 */
	public Composite addComponentPreferencesArea(Composite parent);
}
