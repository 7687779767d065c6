/*
 * Command contract with the type string getPreferredTarget and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface GetPreferredTargetCommand extends CommCommand
{
   String TYPE="getPreferredTarget";
}
