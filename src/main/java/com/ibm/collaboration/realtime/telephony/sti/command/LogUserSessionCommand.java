/*
 * Declares a command with no accessors of its own, only a TYPE name.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>LogUserSessionCommand</code>
 */
public interface LogUserSessionCommand extends CommCommand {

    public static final String TYPE = "logUserSession";

}
