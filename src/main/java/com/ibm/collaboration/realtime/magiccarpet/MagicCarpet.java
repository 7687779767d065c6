package com.ibm.collaboration.realtime.magiccarpet;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The message bus's trace: the bus's users write their debug lines here.
 */
public class MagicCarpet {

	private static final Logger logger = Logger.getLogger(MagicCarpet.class.getName());

	/**
	 * Static use only; this class is never instantiated.
	 */
	private MagicCarpet() {
	}

	public static void debugTrace(String message) {
		// Logged at FINE, so these lines appear only when this logger's level is FINE or finer.
		logger.log(Level.FINE, message);
	}
}
