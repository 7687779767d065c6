/*
 * Declares a command naming, by user id, the user to stop monitoring.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>StopMonitorCommand</code>
 */
public interface StopMonitorCommand extends CommCommand {

    public static final String TYPE = "stopMonitor";

    public String getUserId();
}
