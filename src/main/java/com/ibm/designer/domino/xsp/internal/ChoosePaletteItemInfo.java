/*
 * Describes a fixed, always-visible palette entry whose label and description come from the
 * resource bundle and whose icons belong to this plug-in's bundle. It has no namespace or tag
 * name, and it overrides getId to return ACTION_ID, so the inherited getActionId also yields that
 * constant instead of a namespace|tag id.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.etools.xve.palette.PaletteItemInfo;

public class ChoosePaletteItemInfo extends AbstractXSPPaletteActionProvider implements PaletteItemInfo {

	private static String LABEL = ResourceHandler
			.getString("ChoosePaletteItemInfo.Other");

	private static String DESC = ResourceHandler
			.getString("ChoosePaletteItemInfo.Selectacontroltoinsertinthepage");

	public static final String ACTION_ID = "_selectControl";

	private static final String SMALL_ICON = "icons/selectControl_16.gif";

	private static final String LARGE_ICON = "icons/selectControl_24.gif";

	public String getBundleName() {
		return XFacesEditorPlugin.getDefault().getBundle().getSymbolicName();
	}

	public String getDescription() {
		return DESC;
	}

	@Override
	public String getLabel() {
		return LABEL;
	}

	public String getLargeIconName() {
		return LARGE_ICON;
	}

	public String getSmallIconName() {
		return SMALL_ICON;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public String getTagName() {
		return null;
	}

	@Override
	public String getNamespaceUri() {
		return null;
	}

	/**
	 * The override is needed because the inherited getId would pass the null namespace to
	 * getCompositeId, whose StringBuffer constructor throws on null.
	 */
	@Override
	public String getId() {
		return ACTION_ID;
	}

}
