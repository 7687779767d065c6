package com.ibm.commons.swt.util.registry;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the contributions to an extension point: each top-level element of each extension is
 * handed to readElement.
 */
public abstract class PluginRegistryReader {

	protected void readPluginRegistry(String extensionPointId) {
		// There is no registry outside a running platform, and then nothing is read.
		if (Platform.getExtensionRegistry() == null) {
			return;
		}
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId)) {
			// Called once per element, in the order the registry returns them.
			readElement(e);
		}
	}

	protected abstract void readElement(IConfigurationElement element);
}
