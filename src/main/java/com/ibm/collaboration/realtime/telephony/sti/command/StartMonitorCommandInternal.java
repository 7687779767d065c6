/*
 * Adds the setter for the user id that the start-monitor command returns.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>StartMonitorCommandInternal</code>
 */
public interface StartMonitorCommandInternal extends CommCommandInternal, StartMonitorCommand {

    public void setUserId(String userId);

}
