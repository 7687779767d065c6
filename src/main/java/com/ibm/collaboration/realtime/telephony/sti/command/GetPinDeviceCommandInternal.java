package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Get the devInfo for this PIN device
 * 
 *
 */
public interface GetPinDeviceCommandInternal extends CommCommandInternal, GetPinDeviceCommand
{
}
