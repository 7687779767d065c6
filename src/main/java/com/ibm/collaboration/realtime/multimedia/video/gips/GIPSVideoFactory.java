/*
 * Lazily creates two shared objects: the video service, looked up in the ServiceHub by a fixed
 * name, and one Timer. Both use double-checked locking on the class monitor, with volatile fields
 * so other threads see a fully built instance. getGipsVideo returns null and caches nothing when
 * the hub is not initialized, the service is missing or the lookup fails, so the next call tries
 * again.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSVideoFactory {
	private static final Logger logger = Logger.getLogger(GIPSVideoFactory.class.getPackage().getName());

	private static volatile GIPSVideo gipsVideo = null;
	private static volatile Timer gipsVideoTimer = null;

	/**
	 * Gets Instance of GIPSVideo object from the Service Hub. Once obtained,
	 * the same instance is cached and returned on later calls.
	 * 
	 */

	public static GIPSVideo getGipsVideo() {

		if (gipsVideo == null) {
			synchronized (GIPSVideoFactory.class) {
				if (gipsVideo == null) {
					try {

						// If either check fails, gipsVideo stays null and the caller gets null.
						if (ServiceHub.isInitialized()
								&& ServiceHub.isServiceRegistered("com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoGeneral")) {

							gipsVideo = (GIPSVideo) ServiceHub.getService("com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoGeneral");
						}
					} catch (ServiceException se) {

						// The failure is only logged and not rethrown.
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, se.getMessage(), se);
						}
					}
				}
			}
		}

		return gipsVideo;
	}

	/**
	 * Gets the GIPSVideo- Timer
	 * 
	 */
	public static Timer getGipsVideoTimer() {
		if (gipsVideoTimer == null) {
			synchronized (GIPSVideoFactory.class) {
				if (gipsVideoTimer == null) {

					// This Timer constructor starts a non-daemon thread, which can keep the JVM
					// running until the timer is cancelled.
					gipsVideoTimer = new Timer("GIPSVideoTimer"); //$NON-NLS-1$

				}
			}

		}
		return gipsVideoTimer;
	}

}
