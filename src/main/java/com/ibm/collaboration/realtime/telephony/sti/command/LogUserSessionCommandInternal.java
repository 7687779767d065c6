package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>LogUserSessionCommandInternal</code>
 */
public interface LogUserSessionCommandInternal extends CommCommandInternal, LogUserSessionCommand {
}
