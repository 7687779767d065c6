package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * A command that acts on a single call.
 * 
 *
 */
public interface CallCommandInternal extends CallCommand, CommCommandInternal
{
   /**
    * Sets the call that getCallId returns.
    */
   public void setCallId(String callId);
}
