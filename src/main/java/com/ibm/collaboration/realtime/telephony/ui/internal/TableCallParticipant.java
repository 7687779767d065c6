package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

/**
 * Binds a call participant to a row in the participant table.
 */
public interface TableCallParticipant {

	/**
	 * Sets the call participant to be rendered in the participant table.
	 * 
	 * @param participant - the participant to render in the table.
	 */
	public void setCallParticipant(ParticipantInternal participant);
	
	/**
	 * @return Returns the call participant rendered in the participant table.
	 */
	public ParticipantInternal getCallParticipant();
}
