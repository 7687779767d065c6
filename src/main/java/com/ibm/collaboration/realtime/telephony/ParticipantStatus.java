/*
 * A participant's state as text, with the reason for it.
 */
package com.ibm.collaboration.realtime.telephony;

public interface ParticipantStatus {
	String getStatus();
	String getReason();
}
