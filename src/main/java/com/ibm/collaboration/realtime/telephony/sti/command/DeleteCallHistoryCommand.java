/*
 * Command contract with the type string deleteCallHistory and no extra accessors.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface DeleteCallHistoryCommand extends CommCommand
{
   public static final String TYPE="deleteCallHistory";
}
