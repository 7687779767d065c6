package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Drop all active calls for the current user.
 */
public interface DropAllCallsCommandInternal extends CommCommandInternal, DropAllCallsCommand
{
}
