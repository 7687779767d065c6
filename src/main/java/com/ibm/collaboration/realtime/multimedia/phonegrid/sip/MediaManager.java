/*
 * Contract for tracking each caller's media by callerId: addCurrentCaller registers the far party
 * and audio settings, updateCaller changes codecs and format, and the other two methods check or
 * drop a SIP caller.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;

public interface MediaManager
{
	public void addCurrentCaller(String callerId, String[] farParty, int sampleRate, int channels, int frameSize, String deviceName, boolean echoCancelation, int callType, boolean isManagementDevice, boolean agc, boolean noiseSupression) throws PhoneGridException;

	public boolean isCurrentSIPCaller(String callerId);

	public void removeCurrentSIPCaller(String callerId);

	public void updateCaller(String callerId, String[] codecs, int sampleRate, int channels, int tempFrameSize, String deviceName, 
			int callType) throws PhoneGridException;
}
