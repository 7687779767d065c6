package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Get the devInfo for this PIN device
 * 
 */
public interface GetPinDeviceCommand extends CommCommand
{
   /**
    * The wire type name for requesting PIN device info.
    */
   String TYPE="getPinDevice"; 
}
