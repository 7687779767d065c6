/*
 * Adds the setter for the conference id returned by the unlock-conference command's getter.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>UnlockConferenceCommandInternal</code>
 */
public interface UnlockConferenceCommandInternal extends UnlockConferenceCommand, CommCommandInternal {

    public void setConferenceId(String conferenceId);
}
