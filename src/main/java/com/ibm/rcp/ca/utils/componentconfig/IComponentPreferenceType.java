package com.ibm.rcp.ca.utils.componentconfig;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A single editable preference value with its own control; the value is exchanged as a string.
 */
public interface IComponentPreferenceType {
	

	
	/**
	 * Create the control for the component preference.
	 * 
	 * @param parent The parent composite to use
	 * @param parameters parameters to to the interface
	 * @return the composite that was created.
	 */
	public Control createControl(Composite parent, String[] parameters);
	
	/**
	 * Create a composite that holds buttons to access this component value, for example maximize/restore buttons
	 * @param parent the parent of the composite.
	 * 
	 * @return the composite the contains the buttons or null if none are required.
	 */
	public Control createButtonArea(Composite parent);
	
	/**
	 * Get the current value of the control.
	 * @return the value of the control
	 */
	public String getValue();
	
	
	/**
	 * Set a new value for the component.
	 * 
	 * @param value
	 */
	public void setValue(String value);
}
