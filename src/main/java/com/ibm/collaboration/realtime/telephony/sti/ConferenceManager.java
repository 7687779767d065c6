/*
 * Declares the per-conference controller for one conference's moderator, participants and their
 * connected and muted state, plus locked, muted, stopped and expansion flags, and gives access to
 * the ConferenceService that runs it. Participant session lookups report to a
 * FindUserSessionCallback, and changes are pushed out through fireEvent and fireUpdateEvents.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.event.STIEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.util.List;

public interface ConferenceManager {
    void term();
    void dialParticipants();
    ConferenceService getConferenceService();
    String getCallerAddressUri();
    String getConferenceId();
    ConferenceData getConferenceData();
    Participant getModerator();
    String getModeratorId();
    boolean isModerator(String userId);
    void setExpansionConference(boolean isExpansionConference);
    boolean isExpansionConference();
    void addModerator(Participant moderator);
    void setCallerAddressUri(String addressUri);
    void addParticipant(Participant participant);
    Participant getParticipant(String userId);
    Participant[] getParticipants();
    int getConnectedParticipantCount();
    List getParticipantIds();
    /**
     * Associates a participant with a user session, passing the callback that session lookup
     * results go to.
     */
    void setUserSession(Participant participant, UserSession userSession, FindUserSessionCallback callback);
    void setParticipantConnected(String userId, boolean connected);
    void setParticipantMuted(String userId, boolean muted);
    void setConferenceLocked(boolean locked);
    boolean isConferenceLocked();
    void setConferenceMuted(boolean muted);
    boolean isConferenceMuted();
    void setConferenceStopped(boolean stopped);
    boolean isConferenceStopped();

    void fireEvent(STIEventInternal event);
    void fireUpdateEvents(String newId);
}
