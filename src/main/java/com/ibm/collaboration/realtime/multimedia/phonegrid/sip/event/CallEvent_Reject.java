/*
 * Call event with no extra fields; its constructor fixes the type code to CallEvent_Reject (3).
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Reject extends CallEvent {
	public CallEvent_Reject() {
		super.setEventType(CallEvent.CallEvent_Reject);
	}
}
