package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>ResetCommCommandInternal</code>
 */
public interface ResetCommCommandInternal extends CommCommandInternal, ResetCommCommand {
}
