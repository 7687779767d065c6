package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controls Mixer controllers
 */
public class MixerManager {

	/**
	 * Shared by every controller created afterwards; set it with setMixerIP before calling
	 * createMixerController.
	 */
	private static String mixerIP;

	public static final Logger logger = Logger.getLogger(MixerManager.class
			.getPackage().getName());

	/*
	 * A dictionary of controllers. Each controller corresponds to a conference
	 */
	private static Hashtable controllers = new Hashtable();

	/**
	 * The set of conferences that are allowed to be accessed by id. An id is
	 * removed once it has been checked.
	 */
	private static HashSet allowedConfs = new HashSet();

	/**
	 * Grants one access per id; duplicate adds still collapse into a single grant.
	 */
	public static synchronized void allowConf(String id) {
		allowedConfs.add(id);
	}

	/**
	 * Checking consumes the grant, so a second check for the same id returns false.
	 */
	public static synchronized boolean isConfAllowed(String id) {
		return allowedConfs.remove(id);
	}

	public static synchronized MixerController createMixerController(
			String conferenceKey, boolean isChair, int localPort) {
		MixerController controller = null;
		controller = new MixerController(mixerIP, localPort, conferenceKey,
				isChair);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.MixerManager_0 + conferenceKey);
		}

		// A repeated key replaces the earlier controller without destroying it.
		controllers.put(conferenceKey, controller);
		return controller;
	}

	/**
	 * Not synchronized; it relies on the Hashtable's own locking.
	 */
	public static void removeMixer(String id) {
		controllers.remove(id);
	}

	/**
	 * Returns a MixerController that has been created with the given
	 * conference id
	 * 
	 * @param conferenceID
	 * @return MixerController, or null if there is none
	 */
	public static MixerController getMixerController(String conferenceID) {
		// Returns null for an unknown id; a null id makes the Hashtable throw
		// NullPointerException.
		if (controllers.containsKey(conferenceID))
			return (MixerController) controllers.get(conferenceID);
		else
			return null;
	}

	/**
	 * Cleans up any mixers
	 */
	public static synchronized void stopAllMixers() {
		// Destroys every controller but leaves it in the table; removal is up to removeMixer.
		Enumeration conferenceList = controllers.keys();

		while (conferenceList.hasMoreElements()) {
			MixerController controller = (MixerController) controllers
					.get(conferenceList.nextElement());
			controller.destroy("Mixer stopped by host");
		}
	}

	/**
	 * Gets the IP address of the mixer that this device has connected to.
	 * 
	 * @return The IP address of the mixer that this device has connected to.
	 */
	public static String getMixerIP() {
		return mixerIP;
	}

	/**
	 * Sets the IP address of the mixer that this device has connected to.
	 * 
	 * @param mixerIP
	 *            The new IP address of the mixer that this device has connected
	 *            to.
	 */
	public static void setMixerIP(String mixerIP) {
		MixerManager.mixerIP = mixerIP;
	}
}
