/*
 * Callback that a MediaEventManager calls with each media event it fires.
 */
package com.ibm.collaboration.realtime.telephony.media;

public interface MediaEventListener {
	void mediaEventReceived(MediaEvent event);
}
