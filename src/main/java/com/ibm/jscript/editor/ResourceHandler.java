package com.ibm.jscript.editor;

import java.util.ResourceBundle;

/**
 * Strings of the script editor, from the bundle "messages" in this package.
 */
public class ResourceHandler {

	private static ResourceBundle bundle;

	public static ResourceBundle getBundle() {
		// The bundle is loaded on first use and kept; a missing bundle throws
		// MissingResourceException here.
		if (bundle == null) {
			bundle = ResourceBundle.getBundle("com.ibm.jscript.editor.messages"); //$NON-NLS-1$
		}
		return bundle;
	}
}
