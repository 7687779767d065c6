package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * Hangup each of the passed users in a conference.
 * 
 */
public interface HangupUsersCommand extends CommCommand
{
   /**
    * The wire type name is hangupUsersConference, not the interface name.
    */
   String TYPE="hangupUsersConference";
   
   public String getConferenceId();

   /**
    * The participants to hang up in the conference.
    */
   public Participant[] getParticipants();
}
