/*
 * Command contract with the type string clearJoinConference and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface ClearJoinConferenceCommand extends CommCommand
{
   public static final String TYPE="clearJoinConference";
}
