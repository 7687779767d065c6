/*
 * Command contract with the type string getNamedDeviceLists and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetNamedDeviceListsCommand extends CommCommand
{
   String TYPE = "getNamedDeviceLists";
}
