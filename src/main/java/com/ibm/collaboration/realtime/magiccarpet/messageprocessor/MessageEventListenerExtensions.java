/*
 * Reads the listener extensions that plug-ins contribute from the Eclipse extension registry and
 * registers each listener with the given processor, once per event code it declares. A listener
 * whose class cannot be instantiated is logged under its class name and skipped, and the remaining
 * listeners are still registered.
 */
package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * The bus listeners that plug-ins contribute: extension point
 * com.ibm.collaboration.realtime.magiccarpet.messageEventListeners, element "listener" (attributes id,
 * class: a MessageEventAdapter) with "event" children (attribute code) naming the codes it hears.
 */
class MessageEventListenerExtensions {

	static final String EXTENSION_POINT = "com.ibm.collaboration.realtime.magiccarpet.messageEventListeners"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(MessageEventListenerExtensions.class.getName());

	private MessageEventListenerExtensions() {
	}

	static void register(MessageProcessor processor) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// Without an extension registry nothing is registered, and the processor keeps only the
		// listeners added in code.
		if (registry == null) {
			return;
		}
		for (IConfigurationElement e : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				// One instance serves every event code of this element; an element with no event
				// children is instantiated but never registered.
				MessageEventAdapter listener = (MessageEventAdapter) e.createExecutableExtension("class"); //$NON-NLS-1$
				for (IConfigurationElement event : e.getChildren("event")) { //$NON-NLS-1$
					processor.registerEventListener(new MessageEventCode(event.getAttribute("code")), listener); //$NON-NLS-1$
				}
			} catch (CoreException ex) {
				logger.log(Level.WARNING, e.getAttribute("class"), ex); //$NON-NLS-1$
			}
		}
	}
}
