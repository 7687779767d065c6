/*
 * Declares a conference-call command with a request id, one moderator participant kept apart from
 * the participant array, and that array itself.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * <code>StartConferenceCallCommand</code>
 */
public interface StartConferenceCallCommand extends CommCommand {

    public static final String TYPE = "startConferenceCall";

    public Integer getRequestId();

    public Participant getModerator();

    public Participant[] getParticipants();

}
