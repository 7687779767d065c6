/*
 * Starts and stops watching a participant, with lookup outcomes reported to a
 * FindUserSessionCallback.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface ConferenceParticipantManager {
	void watchParticipant(Participant participant, FindUserSessionCallback callback);
	void clearParticipant(Participant participant);
}
