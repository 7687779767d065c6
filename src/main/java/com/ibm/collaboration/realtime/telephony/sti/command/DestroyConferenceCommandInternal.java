/*
 * Adds the setter for the conference id that DestroyConferenceCommand returns.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

/**
 * Destroy a conference
 * 
 *
 */
public interface DestroyConferenceCommandInternal extends DestroyConferenceCommand, CommCommandInternal
{
   public void setConferenceId(String conferenceId);
}
