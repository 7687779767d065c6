package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>HoldCallCommandInternal</code>
 */
public interface HoldCallCommandInternal extends HoldCallCommand, CallCommandInternal {
}
