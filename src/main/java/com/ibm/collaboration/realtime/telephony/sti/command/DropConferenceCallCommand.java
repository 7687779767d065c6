/*
 * Command contract with the type string dropConferenceCall, exposing the target conference id.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Drops a conference call
 * 
 */
public interface DropConferenceCallCommand extends CommCommand
{
   String TYPE="dropConferenceCall";

   public String getConferenceId();
}
