/*
 * Gives, as strings, the sounds for pausing and resuming a call.
 */
package com.ibm.collaboration.realtime.telephony.device;

public interface VoiceChatDeviceController {
	String getPauseCallSound();
	String getResumeCallSound();
}
