/*
 * Declares a command that exposes the id of the conference it targets, plus a TYPE name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>LockConferenceCommand</code>
 */
public interface LockConferenceCommand extends CommCommand {

    public static final String TYPE = "unlockConference";

    public String getConferenceId();
}
