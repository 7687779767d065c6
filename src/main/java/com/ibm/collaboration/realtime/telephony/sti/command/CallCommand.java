package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * A command that acts on a single call.
 * 
 */
public interface CallCommand extends CommCommand
{
   /**
    * Identifies the single call this command acts on.
    */
   public String getCallId();
}
