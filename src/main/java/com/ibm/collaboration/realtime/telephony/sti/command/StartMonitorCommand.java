/*
 * Declares a command naming, by user id, the user whose monitoring should start.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>StartMonitorCommand</code>
 */
public interface StartMonitorCommand extends CommCommand {

    public static final String TYPE = "startMonitor";

    public String getUserId();
}
