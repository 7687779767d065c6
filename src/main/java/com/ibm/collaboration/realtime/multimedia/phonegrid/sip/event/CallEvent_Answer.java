/*
 * Call event whose constructor fixes the type code to CallEvent_Answer (1).
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

public class CallEvent_Answer extends CallEvent {
	public CallEvent_Answer() {
		super.setEventType(CallEvent.CallEvent_Answer);
	}
}
