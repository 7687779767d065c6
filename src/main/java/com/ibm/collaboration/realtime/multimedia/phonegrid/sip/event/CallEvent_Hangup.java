/*
 * Call event with no extra fields; its constructor fixes the type code to CallEvent_Hangup (4).
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Hangup extends CallEvent {
	public CallEvent_Hangup() {
		super.setEventType(CallEvent.CallEvent_Hangup);
	}
}
