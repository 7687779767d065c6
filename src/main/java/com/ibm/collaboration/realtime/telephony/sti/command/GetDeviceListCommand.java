/*
 * Command contract with the type string getDeviceList and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetDeviceListCommand extends CommCommand
{
   public static final String TYPE="getDeviceList";
}
