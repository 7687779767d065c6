/*
 * Base value object holding the description, display name and icon common to the extension types
 * in this package. Factories fill it through the setters after parsing and consumers read it
 * through the getters; any value never set stays null.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.xsp.registry.DesignerExtension;
import com.ibm.designer.domino.xsp.registry.Icon;

public class DesignerExtensionImpl implements DesignerExtension {
	private String _description;
	private String _displayName;
	private Icon _icon;

	public String getDescription() {
		return _description;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public Icon getIcon() {
		return _icon;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public void setIcon(Icon icon) {
		_icon = icon;
	}
}
