package com.ibm.designer.domino.ui.commons;

import com.ibm.designer.prj.resources.commons.IDesignElement;

/**
 * Names that design elements take when the application runs.
 */
public class DesignElementCreationUtil {

	/** The path a page is served at within its application ("/home.xsp"); null without element. */
	public static String getRuntimePathForDesignElement(IDesignElement element) {
		if (element == null || element.getName() == null) {
			return null;
		}
		String name = element.getName();
		// A leading "/" is not doubled, so "home.xsp" and "/home.xsp" both give "/home.xsp".
		return name.startsWith("/") ? name : "/" + name; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
