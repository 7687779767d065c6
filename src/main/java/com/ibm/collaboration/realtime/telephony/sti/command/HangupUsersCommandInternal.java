/*
 * Adds setters for the conference id and participant array to a hang-up-users command that is both
 * public and internal.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface HangupUsersCommandInternal extends CommCommandInternal, HangupUsersCommand {

    public void setConferenceId(String confId);

    public void setParticipants(Participant[] participants);
}
