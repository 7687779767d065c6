package com.ibm.collaboration.realtime.telephony.sti.event;

import java.util.List;

/**
 * This class is used in the STI server to instantiate event objects
 * that will communicate it to STI clients.
 */

public interface AlertingEventInternal extends CallEventInternal, AlertingEvent {
	/**
	 * Setters that fill the public alerting event before it is sent to clients.
	 */
	public void setCallingAddressUri(String addressUri);
	public void setCallingDisplayName(String displayName);
	public void setConferenceCall(boolean conferenceCall);
	public void setInvitedConferenceId(String conferenceId);
	public void setInvitedConferenceModerator(String conferenceModeratorAddressUri);
	public void setConferenceParticipantIds(List participantIds);
    public void setConferenceParticipantIndexes(List indexes);
	public void setModeratorAddressUri(String moderatorAddressUri);
	public void addAlternateAlertingAddressUri(String address);
	public void removeAlternateAlertingAddressUri(String address);
}
