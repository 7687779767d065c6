/*
 * Extends the public Call with what the telephony core needs internally. This covers the community
 * id, the service provider and the call service provider behind the call, and its audio/video
 * device controller. It also adds two timestamps, whether the call is encrypted, and a setter for
 * its ready flag.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;

public interface CallInternal extends Call {
	String getCommunityId();
	ServiceProvider getServiceProvider();
	CallServiceProvider getRealCallServiceProvider();
	AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException;
	long getTimestamp();
	long getLastTimestamp();
	boolean isEncrypted();
	void setIsReady(boolean ready);
}
