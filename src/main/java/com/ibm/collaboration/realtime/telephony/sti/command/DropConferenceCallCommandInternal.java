/*
 * Adds the setter for the conference id read by DropConferenceCallCommand.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

public interface DropConferenceCallCommandInternal extends CommCommandInternal, DropConferenceCallCommand
{
   public void setConferenceId(String conferenceId);
}
