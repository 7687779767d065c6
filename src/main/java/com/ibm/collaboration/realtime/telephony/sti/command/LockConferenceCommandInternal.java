/*
 * Adds a setter for the conference id that the lock-conference command's getter returns.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>LockConferenceCommandInternal</code>
 */
public interface LockConferenceCommandInternal extends LockConferenceCommand, CommCommandInternal {

    public void setConferenceId(String conferenceId);
}
