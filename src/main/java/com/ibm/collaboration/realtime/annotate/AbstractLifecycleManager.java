package com.ibm.collaboration.realtime.annotate;

/**
 * Makes one instance of the managed class when first asked and disposes it when told.
 * Registered through the extension point com.ibm.collaboration.realtime.annotate.providers.
 */
public abstract class AbstractLifecycleManager {

	private final Class<?> managedClass;

	private ILifecycleManaged instance;

	protected AbstractLifecycleManager(Class<?> managedClass) {
		this.managedClass = managedClass;
	}

	public Class<?> getManagedClass() {
		return managedClass;
	}

	protected abstract ILifecycleManaged constructInstance();

	public boolean isEnabled() {
		return true;
	}

	public synchronized ILifecycleManaged getInstance() {
		// Built on first call; a null from constructInstance is tried again on the next call.
		if (instance == null) {
			instance = constructInstance();
		}
		return instance;
	}

	public synchronized void disposeInstance() {
		if (instance != null) {
			// After dispose, the next getInstance builds a fresh instance.
			instance.dispose();
			instance = null;
		}
	}
}
