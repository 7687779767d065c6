package com.ibm.commons.swt.util.registry;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reading extension elements.
 */
public class RegistryUtil {

	/** Whether the attribute is "true" (absent is false). */
	public static boolean getBooleanAttribute(IConfigurationElement element, String name) {
		// Only "true" in any case counts; "yes", "1" and an absent attribute give false.
		return Boolean.parseBoolean(element.getAttribute(name));
	}

	/** The first child element of that name, or null. */
	public static IConfigurationElement findChildElement(IConfigurationElement element, String name) {
		IConfigurationElement[] children = element.getChildren(name);
		// Any further children of that name are ignored.
		return children.length > 0 ? children[0] : null;
	}

	/** The symbolic name of the bundle that declares the element. */
	public static String getDeclaringBundleName(IConfigurationElement element) {
		return element.getContributor().getName();
	}
}
