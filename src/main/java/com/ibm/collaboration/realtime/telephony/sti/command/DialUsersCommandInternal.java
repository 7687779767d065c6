package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * Dial each of the passed users into a conference.
 * 
 *
 */
public interface DialUsersCommandInternal extends CommCommandInternal, DialUsersCommand
{
   /**
    * Sets the conference that participants join.
    */
   public void setConferenceId(String ConferenceId);
   
   /**
    * Sets the value returned by getUserId.
    */
   public void setUserId(String userId);   

   /**
    * Sets the array returned by getParticipants.
    */
   public void setParticipants(Participant[] participants);
}
