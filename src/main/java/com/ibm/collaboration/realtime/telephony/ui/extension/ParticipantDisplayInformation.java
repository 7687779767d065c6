package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Participant;

/**
 * Implementations are loaded lazily through ParticipantDisplayInformationElement.
 */
public interface ParticipantDisplayInformation
{

	/**
	 * Update a telephony participant with information.
	 * 
	 * @param participant is the participant to update.
	 * @return true if any alerting updates occurred.
	 */
	public boolean updateParticipant(Participant participant);

}
