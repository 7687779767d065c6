package com.ibm.commons.swt.util.registry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * An element of an extension, with checked access to its attributes and the objects it names.
 */
public class ExecutableConfigurationElement {

	/**
	 * The wrapped element; every accessor reads it directly.
	 */
	protected final IConfigurationElement confElement;

	public ExecutableConfigurationElement(IConfigurationElement element) {
		this.confElement = element;
	}

	public IConfigurationElement getConfigurationElement() {
		return confElement;
	}

	/** A required attribute. */
	protected String getAttribute(String name) throws ExtensionMissingAttributeException {
		return getAttribute(name, true);
	}

	/** An attribute; when it is missing, an exception if required, else null. */
	protected String getAttribute(String name, boolean required) throws ExtensionMissingAttributeException {
		String v = confElement.getAttribute(name);
		// Only an absent attribute counts as missing; an empty value is returned as is.
		if (v == null && required) {
			throw new ExtensionMissingAttributeException(name);
		}
		return v;
	}

	/** The id of the plug-in that declares the extension. */
	protected String getDeclaringBundleName() {
		// Same as RegistryUtil.getDeclaringBundleName, for this element.
		return confElement.getContributor().getName();
	}

	/** Creates the object whose class the attribute names. */
	public Object createExecutableExtension(String attribute) throws CoreException {
		// The class is loaded from the declaring bundle; any failure comes as CoreException.
		return confElement.createExecutableExtension(attribute);
	}
}
