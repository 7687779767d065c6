package com.ibm.rtc.web.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client's licence for the advanced server's features (location, broadcast tools). The licence
 * is granted only by the advanced server's licence service, which this build has no client for: a
 * check therefore completes unlicensed, and the registered listeners hear so.
 */
public class AdvancedLicense {

	private static final Logger logger = Logger.getLogger(AdvancedLicense.class.getName());

	/**
	 * Guarded by the class lock, as register and checkLicense use it.
	 */
	private static final List<IAdvancedLicense> listeners = new ArrayList<IAdvancedLicense>();

	private static String server;

	/**
	 * Never set to true here, so isLicensed answers false.
	 */
	private static boolean licensed;

	private AdvancedLicense() {
	}

	public static synchronized void register(IAdvancedLicense listener) {
		// Registering again adds nothing, so each listener hears each check once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void setServer(String baseUrl) {
		server = baseUrl;
	}

	public static synchronized boolean isLicensed() {
		return licensed;
	}

	/**
	 * Checks the licence with the server set; the listeners hear the result on a background thread.
	 */
	public static void checkLicense() {
		final List<IAdvancedLicense> toTell;
		synchronized (AdvancedLicense.class) {
			// A snapshot taken under the lock lets listeners register during delivery and runs the
			// callbacks without the lock held.
			toTell = new ArrayList<IAdvancedLicense>(listeners);
			logger.log(Level.FINE, "no licence service for {0}: unlicensed", server); //$NON-NLS-1$
		}
		Thread t = new Thread("AdvancedLicense") { //$NON-NLS-1$
			public void run() {
				for (IAdvancedLicense l : toTell) {
					l.licenseCheckComplete();
				}
			}
		};
		// A daemon thread, so pending callbacks do not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}
}
