package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Drop a call
 * 
 *
 */
public interface DropCallCommandInternal extends CallCommandInternal, DropCallCommand
{   
   /**
    * @param callId  The ID of the call to be dropped
    */
   public void setCallId(String callId);
}
