package com.ibm.designer.domino.xsp.api.panels.complex;

import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Node;

/**
 * Complex panel whose properties can be validated and mapped back to property names.
 */
public interface IComplexPropertiesPanel extends IComplexPanel {

	/**
	 * Validate the data contained in the panel and return an array of error code if needed.
	 * When the return array is null or empty, validation shall work fine
	 * @return an array of error code if needed.
	 */
	public String[] validate();

	/**
	 * Get the property name of a given control.
	 */
	public String getPropertyName(Control compo);

	/**
	 * Set the property node of the complex panel.
	 */
	public void setPropertyNode(Node node);
	
}
