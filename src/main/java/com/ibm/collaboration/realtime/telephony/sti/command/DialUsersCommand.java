package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * Dial each of the passed users into a conference.
 * 
 */
public interface DialUsersCommand extends CommCommand
{
   /**
    * The wire type name is dialUsersConference, not the interface name.
    */
   String TYPE="dialUsersConference";
   
   /**
    * The conference the participants are dialed into.
    */
   public String getConferenceId();
   
   public String getUserId();   
   
   /**
    * The participants to dial, one call each.
    */
   public Participant[] getParticipants();
}
