/*
 * Palette entry for a named template rather than a tag. It has no tag name or namespace, its id
 * carries a fixed prefix, it always shows generic icons and it is always visible.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.etools.xve.palette.PaletteItemInfo;

public class XSPTemplatePaletteItem extends AbstractXSPPaletteActionProvider implements PaletteItemInfo {
	/**
	 * Read once, at construction, from the symbolic name of the editor plugin's bundle.
	 */
	private String _bundleName;
	private String _description;
	private String _templateName;
	private String _id;
	private static final String DEF_LARGE_ICON = "icons/genericControl_24.gif";//$NON-NLS-1$
	private static final String DEF_SMALL_ICON= "icons/genericControl_16.gif";//$NON-NLS-1$

	public XSPTemplatePaletteItem(String id, String templateName, String desc){
		_templateName = templateName;
		_description = desc;
		_id = id;
		_bundleName = XFacesEditorPlugin.getDefault().getBundle().getSymbolicName();
	}
	
	@Override
	public String getId() {
		// Example: an id of table gives :TEMPLATE:table. A new string is built on each call.
		return new StringBuilder(":TEMPLATE:").append(_id).toString();//$NON-NLS-1$
	}

	@Override
	public String getTagName() {
		return null;
	}
	
	public String getBundleName() {
		return _bundleName;
	}

	public String getDescription() {
		return _description;
	}

	@Override
	public String getLabel() {
		return _templateName;
	}

	@Override
	public String getNamespaceUri() {
		return null;
	}

	/**
	 * Every template shares these icons, whatever the template.
	 */
	public String getLargeIconName() {
		return DEF_LARGE_ICON;
	}

	public String getSmallIconName() {
		return DEF_SMALL_ICON;
	}

	@Override
	public boolean isVisible() {
		return true;
	}
}
