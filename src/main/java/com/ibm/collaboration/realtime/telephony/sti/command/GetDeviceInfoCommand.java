/*
 * Command contract with the type string getDeviceInfo and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetDeviceInfoCommand extends CommCommand
{
   String TYPE="getDeviceInfo";
}
