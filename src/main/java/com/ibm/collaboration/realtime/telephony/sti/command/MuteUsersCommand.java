/*
 * Declares a command to mute chosen participants in one conference, exposing the conference id and
 * the participant array through separate getters.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * <code>MuteUsersCommand</code>
 */
public interface MuteUsersCommand extends CommCommand {

    public static final String TYPE = "muteUsersConference";

    public String getConferenceId();

    public Participant[] getParticipants();
}
