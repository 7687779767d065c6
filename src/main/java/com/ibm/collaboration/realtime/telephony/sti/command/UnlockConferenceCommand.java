/*
 * Declares a command exposing the id of the conference it targets, plus a TYPE name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>UnlockConferenceCommand</code>
 */
public interface UnlockConferenceCommand extends CommCommand {

    public static final String TYPE = "lockConference";

    public String getConferenceId();
}
