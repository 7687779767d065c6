/*
 * Callback taking CallEvent objects, registered through SIPInterface.attachCallEventHandler.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event.CallEvent;

public interface SIPCallEventHandler {

	void processCallEvent(CallEvent event);
}
