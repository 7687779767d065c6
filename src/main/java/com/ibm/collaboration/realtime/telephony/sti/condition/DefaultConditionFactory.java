/*
 * Finds the condition factory contributed to this bundle's defaultConditionFactory extension
 * point, and also acts as a factory itself by delegating to the STI device manager.
 * getConditionFactory reads the contributions on its first call only, then returns the first one
 * created, or null when none loaded.
 */
package com.ibm.collaboration.realtime.telephony.sti.condition;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sti.preferences.SUTEndpointCondition;
import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DefaultConditionFactory implements IConditionFactory {
	
	/**
	 * Filled once by loadFactories in registry order; index 0 is the factory handed out.
	 */
	private static final List<IConditionFactory> s_factories = new ArrayList<>();
	
	private static final String s_sourceClass = DefaultConditionFactory.class.getName();
	private static final Logger s_logger = Logger.getLogger(s_sourceClass);
	/**
	 * Set after the first load even if it found nothing, so an empty load is never retried and
	 * later calls keep returning null.
	 */
	private static boolean s_factoriesLoaded = false;
	
	private static final String ID =  "defaultConditionFactory"; //$NON-NLS-1$
	private static final String CLASS =  "class"; //$NON-NLS-1$
	
	public boolean createDefaultConditions(SUTEndpointCondition hostCondition,
										   List<EndpointDescriptor> descriptors) {
		// The result comes from the device manager building a default condition from the host
		// condition alone.
		return STICallServiceProvider.getInstance().getSTIDeviceManager()
			.doCreateDefaultCondition(hostCondition);
	}
	
	public static IConditionFactory getConditionFactory() {
		if (!s_factoriesLoaded) {
			loadFactories();
			s_factoriesLoaded = true;
		}
		if (!s_factories.isEmpty())
			return s_factories.get(0);
		return null;
	}
	
	private static void loadFactories() {
		final String bundle = Activator.getDefault().getBundle().getSymbolicName();
		final IExtensionPoint exts = 
			Platform.getExtensionRegistry().getExtensionPoint(bundle, ID);
		IConditionFactory fact = null;
		if (exts == null) 
			return;
		IExtension[] extensions = exts.getExtensions();
		if (extensions == null) 
			return;
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				try {
					// Instantiates the element's class attribute; a creation failure or a class
					// that is not an IConditionFactory is logged and skipped, and the other
					// contributions still load.
					fact = (IConditionFactory) elements[j].createExecutableExtension(CLASS);
					s_factories.add(fact);
				} catch (Exception ex) {
					s_logger.log(Level.WARNING, "Unable to load condition factory", ex); //$NON-NLS-1$
				}
				
			}
		}
	}
	
}
