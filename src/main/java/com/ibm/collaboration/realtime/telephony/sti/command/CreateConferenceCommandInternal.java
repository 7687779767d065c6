/*
 * Adds setters for the request id and moderator Participant read back through
 * CreateConferenceCommand; the request id is a boxed Integer.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * Create a conference
 * 
 *
 */
public interface CreateConferenceCommandInternal extends CreateConferenceCommand, CommCommandInternal
{
   public void setRequestId(Integer requestId);
   
   public void setModerator(Participant moderator);
}
