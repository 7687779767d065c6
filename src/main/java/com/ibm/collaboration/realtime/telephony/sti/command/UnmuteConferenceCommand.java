/*
 * Declares a command naming, by id, the conference to unmute as a whole.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>UnmuteConferenceCommand</code>
 */
public interface UnmuteConferenceCommand extends CommCommand {

    public static final String TYPE = "unmuteConference";

    public String getConferenceId();
}
