package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Pick up the ringing phone and deflect to specified party
 *
 */
public interface DeflectCommandInternal extends CallCommandInternal, DeflectCommand
{
   /**
    * Marks whether the address URI is an ONS number.
    */
   public void setIsONS(boolean isONS);
   
   /**
    * Sets the target returned by getAddressUri.
    */
   public void setAddressUri(String uri);
}
