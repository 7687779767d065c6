package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Pick up the ringing phone and deflect to specified party
 */
public interface DeflectCommand extends CallCommand
{
   /**
    * The wire type name for deflecting a ringing call.
    */
   String TYPE="deflect";
   
   /**
    * @return true if the address URI is an ONS number, false otherwise.
    */
   public boolean isONS();
   
   /**
    * The target address; isONS tells how to read it.
    */
   public String getAddressUri();
}
