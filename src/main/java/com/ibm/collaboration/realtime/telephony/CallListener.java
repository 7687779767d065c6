/*
 * Callback for call events, registered through CallManager.addListener; handling an event may fail
 * with TelephonyServiceException.
 */
package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

public interface CallListener {
	void processCallEvent(CallEvent event) throws TelephonyServiceException;
}
