/*
 * Adds setters for the address URI and the participant, so the internal form of this conference
 * command can be populated field by field.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * <code>PBXConferenceCommandInternal</code>
 */
public interface PBXConferenceCommandInternal extends CallCommandInternal, PBXConferenceCommand {

    public void setAddressUri(String addressUri);

    public void setParticipant(Participant participant);

}
