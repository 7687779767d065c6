package com.ibm.collaboration.realtime.telephony.softphone;

import com.ibm.collaboration.realtime.telephony.media.MediaEvent;

import java.util.Properties;

/** Listens to a {@link Softphone}: its phone and media events and its status lines. */
public interface SoftphoneListener {
	void phoneEventReceived(SoftphoneEvent event);
	void mediaEventReceived(MediaEvent event);
	void phoneStatusReceived(String status);
	/**
	 * Both lookups take a call id, so one listener can answer for several calls.
	 */
	Properties getProperties(String callId);
	Object getProperty(String callId, String property);
}
