/*
 * Plays the media file at a path; CallManager.getAudioPlayer returns an instance.
 */
package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

public interface MediaPlayer {
	void play(String filePath) throws TelephonyServiceException;
}
