/*
 * Adds setters for the conference id and participant array, mirroring the two getters of the
 * mute-users command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

public interface MuteUsersCommandInternal extends CommCommandInternal, MuteUsersCommand {

    public void setConferenceId(String confId);

    public void setParticipants(Participant[] participants);
}
