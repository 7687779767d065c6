/*
 * Declares a call command carrying one address URI and a single participant rather than a
 * participant array.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

/**
 * <code>PBXConferenceCommand</code>
 */
public interface PBXConferenceCommand extends CallCommand {

    public static final String TYPE = "pbxConference";

    public String getAddressUri();

    public Participant getParticipant();
}
