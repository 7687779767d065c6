/*
 * Declares a command naming, by id, the conference to mute as a whole.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>MuteConferenceCommand</code>
 */
public interface MuteConferenceCommand extends CommCommand {

    public static final String TYPE = "muteConference";

    public String getConferenceId();
}
