/*
 * Adds setters for the request id, the moderator and the participant array, matching the three
 * getters of the start-conference-call command; the moderator is set separately from the array.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * <code>StartConferenceCallCommandInternal</code>
 */
public interface StartConferenceCallCommandInternal extends StartConferenceCallCommand, CommCommandInternal {

    public void setRequestId(Integer requestId);

    public void setModerator(Participant moderator);

    public void setParticipants(Participant[] participants);
}
