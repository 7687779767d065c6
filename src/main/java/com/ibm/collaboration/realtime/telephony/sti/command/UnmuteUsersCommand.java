/*
 * Declares a command to unmute chosen participants in one conference, exposing the conference id
 * and the participant array through separate getters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * <code>UnmuteUsersCommand</code>
 */
public interface UnmuteUsersCommand extends CommCommand {

    public static final String TYPE = "unmuteUsersConference";

    public String getConferenceId();

    public Participant[] getParticipants();
}
