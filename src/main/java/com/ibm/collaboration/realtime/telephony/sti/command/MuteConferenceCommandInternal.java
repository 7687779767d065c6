/*
 * Adds a setter for the conference id exposed by the mute-conference command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>MuteConferenceCommandInternal</code>
 */
public interface MuteConferenceCommandInternal extends MuteConferenceCommand, CommCommandInternal {

    public void setConferenceId(String conferenceId);
}
