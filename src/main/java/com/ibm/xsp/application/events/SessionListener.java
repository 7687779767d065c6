package com.ibm.xsp.application.events;

import com.ibm.xsp.application.ApplicationEx;

import javax.servlet.http.HttpSessionEvent;

/**
 * This listener is notified when a {@link javax.servlet.http.HttpSession} is
 * created and destroyed.
 */
public interface SessionListener {
	/** The name of the Faces service using this interface */
	public static final String SESSION_LISTENER_SERVICE = "com.ibm.xsp.core.events.SessionListener"; //$NON-NLS-1$

	/**
	 * Notification that a new {@link javax.servlet.http.HttpSession} has been
	 * successfully created.
	 */
	void sessionCreated(ApplicationEx application, HttpSessionEvent evt);

	/**
	 * Notification just prior to the destruction of an
	 * {@link javax.servlet.http.HttpSession}.
	 */
	void sessionDestroyed(ApplicationEx application, HttpSessionEvent evt);
}
