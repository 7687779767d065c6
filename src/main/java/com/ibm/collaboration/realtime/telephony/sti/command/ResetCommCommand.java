/*
 * Declares a command with no accessors of its own, only a TYPE name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>ResetCommCommand</code>
 */
public interface ResetCommCommand extends CommCommand {

    public static final String TYPE = "resetComm";

}
