/*
 * Call event whose constructor fixes the type code to CallEvent_Cancel (2).
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Cancel extends CallEvent {
	public CallEvent_Cancel() {
		super.setEventType(CallEvent.CallEvent_Cancel);
	}
}
