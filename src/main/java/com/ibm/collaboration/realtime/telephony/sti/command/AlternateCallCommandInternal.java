package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Swap from one call to alternate call.
 * 
 *
 */
public interface AlternateCallCommandInternal extends AlternateCallCommand, CallCommandInternal
{
   /**
    * @param pausedCallId  The ID of the paused call
    */
   void setPausedCallId(String pausedCallId);
}
