/*
 * Command contract with the type string adminDeleteCallHistory and no accessors of its own.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface AdminDeleteCallHistoryCommand extends CommCommand
{
   public static final String TYPE="adminDeleteCallHistory";
}
