/*
 * Command contract with the type string getCalls and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetCallsCommand extends CommCommand
{
   String TYPE = "getCalls";
}
