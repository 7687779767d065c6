package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.MediaManager;

/**
 * Dial request; destAddress stays null until set, so it must be set before the action is
 * processed.
 */
public class CallAction_Dial extends CallAction {

	// contains either a username or a complete SIP/URI
	private String	destAddress	= null;

	// associated mixer
	MediaManager	mc			= null;

	/**
	 * The manager is held as given, and the field is package-visible.
	 */
	public CallAction_Dial(MediaManager mc) {
		super();
		setActionType(CallAction_Dial);
		this.mc = mc;
	}

	/**
	 * @return the destAddress
	 */
	public String getDestAddress() {
		return destAddress;
	}

	/**
	 * @param destAddress
	 *            the destAddress to set
	 */
	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}

	/**
	 * @return the mc
	 */
	public MediaManager getMixer() {
		return mc;
	}

}
