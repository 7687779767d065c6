package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * <code>RetrieveCallCommandInternal</code>
 */
public interface RetrieveCallCommandInternal extends RetrieveCallCommand, CallCommandInternal {
}
