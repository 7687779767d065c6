package com.ibm.collaboration.realtime.telephony.sti.command;

public interface DropCallCommand extends CallCommand
{
   /**
    * The wire type name for dropping a single call.
    */
   public static final String TYPE = "dropCall";   
   /**
    * @return the ID of the call to be dropped
    */
   public String getCallId();
}
