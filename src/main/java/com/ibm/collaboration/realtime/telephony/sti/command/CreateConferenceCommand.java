/*
 * Command contract with the type string createConferenceCall, exposing an Integer request id and a
 * moderator Participant.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * Create a conference
 * 
 */
public interface CreateConferenceCommand extends CommCommand
{
   String TYPE="createConferenceCall";

   public Integer getRequestId();
   
   public Participant getModerator();

}
