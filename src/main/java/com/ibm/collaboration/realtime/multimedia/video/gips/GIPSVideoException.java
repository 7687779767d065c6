/*
 * Carries a video engine error code as a PhoneGridException, passing the code to the superclass
 * and keeping it for getReason.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;

public class GIPSVideoException extends PhoneGridException {

	private static final long serialVersionUID = 1L;
	private final int reason;

	public GIPSVideoException(int reason, String message) {
		super(message, reason);
		this.reason = reason;
	}

	/**
	 * Returns GIPS error code
	 */
	public int getReason() {
		return reason;
	}

}
