/*
 * An event that holds only a settable string naming its event type.
 */
package com.ibm.collaboration.realtime.telephony.event;

public interface TelephonyEvent {
	String getEventType();
	void setEventType(String eventType);
}
