/*
 * Reacts to power-state event codes by tearing down the GIPS engine on suspend and reloading it on
 * resume, reporting problems to Client observers as error code 15. The constructor calls the
 * native initPowerDetector, and powerEvent routes each code to a handler. handleSuspend stores the
 * result of GIPSGeneral.destroy in destroyResult, which handleResume reads later: a stored -1
 * reports a hibernate error before loadAndInit runs. A critical resume only reports that error and
 * does not reload GIPS.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.windows;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class PowerDetector {

	// Internal logger
	public static final Logger logger = Logger.getLogger(PowerDetector.class
			.getPackage().getName());

	/**
	 * Event codes accepted by powerEvent; only 4, 5 and 6 trigger work, while 1, 2 and 3 are
	 * matched and ignored.
	 */
	private static final int PBT_APMQUERYSUSPEND = 1;
	private static final int PBT_APMQUERYSUSPENDFAILED = 2;
	private static final int PBT_APMRESUMEAUTOMATIC = 3;
	private static final int PBT_APMRESUMECRITICAL = 4;
	private static final int PBT_APMRESUMESUSPEND = 5;
	private static final int PBT_APMSUSPEND = 6;

	// Result from destroying GIPS engine
	private int destroyResult;

	// Native code functions
	private native boolean initPowerDetector();

	public native void destroyPowerDetector();

	public PowerDetector() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.PowerDetector_0);
		}
		initPowerDetector();
	}

	/**
	 * Codes outside 1 to 6 match no case and are dropped after logging.
	 */
	public void powerEvent(int event) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.PowerDetector_1,
					event, new Date()));
		}
		switch (event) {
		case PBT_APMSUSPEND:
			handleSuspend();
			break;
		case PBT_APMRESUMECRITICAL:
			handleResumeCritical();
			break;
		case PBT_APMRESUMESUSPEND:
			handleResume();
			break;
		case PBT_APMQUERYSUSPEND:
			break;
		case PBT_APMQUERYSUSPENDFAILED:
			break;
		case PBT_APMRESUMEAUTOMATIC:
			break;
		}
	}

	/**
	 * If destroy throws, destroyResult keeps its earlier value, which is 0 before any suspend, and
	 * the log line reports that value.
	 */
	private void handleSuspend() {
		// destroy GIPS
		try {
			destroyResult = GIPSGeneral.destroy();
		} catch (PhoneGridException e) {
			Client.getInstance().notifyObserversError(
					15, e.getMessage(), 0);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.PowerDetector_3 + destroyResult);
		}
	}

	private void handleResume() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.PowerDetector_4);
		}
		// Only -1 counts as a failed teardown, and the reload below is still attempted after it is
		// reported.
		if (destroyResult == -1) {
			Client.getInstance().notifyObserversError(
					15, Errors.hibernate_error, 0);
		}
		// init GIPS
		try {
			GIPSGeneral.loadAndInit();
		} catch (PhoneGridException e) {
			Client.getInstance().notifyObserversError(
					15, e.getMessage(), 0);
		}
	}

	/**
	 * Unlike handleResume, this neither reloads GIPS nor reads destroyResult.
	 */
	private void handleResumeCritical() {
		Client.getInstance().notifyObserversError(15,
				Errors.hibernate_error, 0);
	}
}
