package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

/**
 * Volume request; the level starts at 3, and setVolume stores any value without a range check.
 */
public class CallAction_Volume extends CallAction {

	private int volume = 3;


	public CallAction_Volume() {
		super();
		setActionType(CallAction_Volume);
	}


	/**
	 * @return the volume
	 */
	public int getVolume() {
		return volume;
	}


	/**
	 * @param volume the volume to set
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}
}
