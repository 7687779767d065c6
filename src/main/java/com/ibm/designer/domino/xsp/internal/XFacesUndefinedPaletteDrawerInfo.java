/*
 * Palette drawer for a category id that has no drawer declared for it. The label and description
 * start out as the category id and can be replaced through setters. The bundle is the editor
 * plugin, and the drawer is always visible.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;

public class XFacesUndefinedPaletteDrawerInfo implements XSPPaletteDrawerInfo {
	
	private String _categoryId;
	private String _largeIcon, _smallIcon;
	private String _label, _desc;
	/**
	 * The "for" value defaults to "xsp". getInitiallyOpenFor returns the same value, and
	 * restoreForDefault resets it to "xsp".
	 */
	private String _for = "xsp"; //$NON-NLS-1$

	public XFacesUndefinedPaletteDrawerInfo(String categoryId) {
		_categoryId = categoryId;
		_label = categoryId;
		_desc = categoryId;
	}
	
	public void setDesc(String desc) {
		_desc = desc;
	}
	
	public void setSmallIcon(String s) {
		_smallIcon = s;
	}
	
	public void setLargeIcon(String s) {
		_largeIcon = s;
	}
	
	public void setLabel(String label) {
		_label = label;
	}

	public String getFor() {
		return _for;
	}
	
	public String getInitiallyOpenFor() {
		return _for;
	}

	public String getBundleName() {
		return XFacesEditorPlugin.getDefault().getBundle().getSymbolicName();
	}

	public String getId() {
		return _categoryId;
	}

	public String getLabel() {
		return _label;
	}

	public String getDescription() {
		return _desc;
	}

	public String getLargeIconName() {
		return _largeIcon;
	}

	public String getSmallIconName() {
		return _smallIcon;
	}

	public boolean isVisible() {
		return true;
	}
	
	public void setFor(String forValue) {
		_for = forValue;
	}
	
	public void restoreForDefault() {
		_for = "xsp"; //$NON-NLS-1$
	}
}
