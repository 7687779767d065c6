/*
 * Adds the setter for the user id read by the stop-monitor command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>StopMonitorCommandInternal</code>
 */
public interface StopMonitorCommandInternal extends CommCommandInternal, StopMonitorCommand {

    public void setUserId(String userId);

}
