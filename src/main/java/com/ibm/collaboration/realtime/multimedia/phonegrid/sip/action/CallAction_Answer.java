package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.MediaManager;

/**
 * Answer request carrying the MediaManager that should take the answered call's audio.
 */
public class CallAction_Answer extends CallAction {

	// indicate the MixerController, which should be used for further handling
	// of the corresponding audio stream
	private MediaManager	mixerController;


	/**
	 * A null manager is stored unchanged, so users of the action must allow for it.
	 */
	public CallAction_Answer(MediaManager mixerController) {
		super();
		setActionType(CallAction_Answer);
		this.mixerController = mixerController;
	}


	/**
	 * @return the mixerController
	 */
	public MediaManager getMixerController() {
		return mixerController;
	}


	/**
	 * @param mixerController the mixerController to set
	 */
	public void setMixerController(MediaManager mixerController) {
		this.mixerController = mixerController;
	}
}
