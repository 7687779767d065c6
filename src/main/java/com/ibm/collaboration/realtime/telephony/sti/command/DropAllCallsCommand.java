package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Drop all active calls for the current user.
 * 
 */
public interface DropAllCallsCommand extends CommCommand
{
   /**
    * The wire type name for dropping every active call.
    */
   String TYPE = "dropAllCalls";
}
