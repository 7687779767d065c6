/*
 * Adds the setter for the conference id exposed by the unmute-conference command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>UnmuteConferenceCommandInternal</code>
 */
public interface UnmuteConferenceCommandInternal extends UnmuteConferenceCommand, CommCommandInternal {

    public void setConferenceId(String conferenceId);
}
