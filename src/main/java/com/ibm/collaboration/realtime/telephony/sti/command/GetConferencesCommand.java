/*
 * Command contract with the type string getConferences and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetConferencesCommand extends CommCommand
{
   String TYPE = "getConferences";
}
