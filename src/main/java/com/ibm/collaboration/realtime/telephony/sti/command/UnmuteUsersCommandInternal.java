/*
 * Adds setters for the conference id and participant array, mirroring the two getters of the
 * unmute-users command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * <code>UnmuteUsersCommandInternal</code>
 */
public interface UnmuteUsersCommandInternal extends CommCommandInternal, UnmuteUsersCommand {

    public void setConferenceId(String confId);

    public void setParticipants(Participant[] participants);
}
