package com.ibm.xsp.application.events;

import com.ibm.xsp.application.ApplicationEx;

/**
 * An ApplicationListener is notified when an {@link Application} is created and destroyed.
 */
public interface ApplicationListener {
	/** The name of the Faces service using this interface */
	public static final String APPLICATION_LISTENER_SERVICE = "com.ibm.xsp.core.events.ApplicationListener"; //$NON-NLS-1$

	/**
	 * Notification that a new {@link Application} was created.
	 */
	public void applicationCreated(ApplicationEx application);
	/**
	 * Notification just prior to the destruction of an {@link Application}.
	 */
	public void applicationDestroyed(ApplicationEx application);
}
