/*
 * Holds the single list of annotation provider lifecycle managers, read from the extension
 * registry on first use, plus the classes the user has disabled. A provider is returned as active
 * only while its manager reports enabled and its class is not disabled. Enabling or disabling a
 * class updates the set under this object's lock, and disabling also disposes the class's live
 * instances. Once the lock is released, every annotation manager schedules a fresh pass.
 */
package com.ibm.collaboration.realtime.annotate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * The annotation providers of the client: their lifecycle managers come from the extension point
 * com.ibm.collaboration.realtime.annotate.providers (element "provider", attribute "class"); a
 * provider is active while its manager is enabled and it has not been disabled here.
 */
public class AnnotationProviderManager {

	public static final String EXTENSION_POINT = "com.ibm.collaboration.realtime.annotate.providers"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(AnnotationProviderManager.class.getName());

	private static final AnnotationProviderManager instance = new AnnotationProviderManager();

	/**
	 * Null until the first getManagers call loads it.
	 */
	private List<AbstractLifecycleManager> managers;

	private final Set<Class<?>> disabled = new HashSet<Class<?>>();

	public static AnnotationProviderManager getInstance() {
		return instance;
	}

	private synchronized List<AbstractLifecycleManager> getManagers() {
		if (managers == null) {
			managers = new ArrayList<AbstractLifecycleManager>();
			IExtensionRegistry registry = RegistryFactory.getRegistry();
			// With no registry the list stays empty but non-null, so loading is not tried again.
			if (registry != null) {
				// An element whose class cannot be made is logged with its class attribute and
				// skipped; the other elements still load.
				for (IConfigurationElement e : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
					try {
						managers.add((AbstractLifecycleManager) e.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException ex) {
						logger.log(Level.WARNING, e.getAttribute("class"), ex); //$NON-NLS-1$
					}
				}
			}
		}
		return managers;
	}

	public synchronized void addLifecycleManager(AbstractLifecycleManager manager) {
		getManagers().add(manager);
	}

	/**
	 * @return the instances of the providers now active
	 */
	public synchronized List<AnnotationProvider> getActiveProviders() {
		List<AnnotationProvider> providers = new ArrayList<AnnotationProvider>();
		for (AbstractLifecycleManager m : getManagers()) {
			if (!disabled.contains(m.getManagedClass()) && m.isEnabled()) {
				// Each manager's instance is cast, so a managed class must extend
				// AnnotationProvider.
				providers.add((AnnotationProvider) m.getInstance());
			}
		}
		return providers;
	}

	public void enableAnnotationProvider(Class<?> providerClass) {
		synchronized (this) {
			disabled.remove(providerClass);
		}
		// Called outside this lock; refreshAll takes the AnnotationManager class lock.
		AnnotationManager.refreshAll();
	}

	public void disableAnnotationProvider(Class<?> providerClass) {
		synchronized (this) {
			disabled.add(providerClass);
			for (AbstractLifecycleManager m : getManagers()) {
				if (m.getManagedClass() == providerClass) {
					m.disposeInstance();
				}
			}
		}
		AnnotationManager.refreshAll();
	}
}
