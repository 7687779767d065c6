/*
 * Declares a command carrying one flag that says whether client debugging is enabled.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>SetClientDebuggingCommand</code>
 */
public interface SetClientDebuggingCommand extends CommCommand {

    public static final String TYPE = "setClientDebugging";

    public boolean isEnabled();
}
