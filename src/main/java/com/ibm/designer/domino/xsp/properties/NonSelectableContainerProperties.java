package com.ibm.designer.domino.xsp.properties;

/**
 * Default properties for a non selectable container
 * 
 */

public class NonSelectableContainerProperties extends DefaultControlProperties {

	/**
	 * Containers of this type draw no selection handles in the editor.
	 */
	@Override
	public boolean showsSelectionHandles() {
		return false;
	}
}
