package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Swap from one call to alternate call.
 * 
 *
 */
public interface AlternateCallCommand extends CallCommand
{
   /**
    * The wire type name for swapping between calls.
    */
   String TYPE="alternateCall";
   
   /**
    * @return  The ID of the paused call
    */
   public String getPausedCallId();
}
