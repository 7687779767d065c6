/*
 * Renders an incoming conference call, replacing the participant status label with a conference
 * status that shows the participant count given at construction.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

import org.eclipse.swt.widgets.Composite;

/**
 * Renders an incoming conference call, using a status label that shows the
 * number of participants.
 */
public class IncomingConferenceRenderer extends CallParticipantRenderer 
{

	private final int _participantCount;

	public IncomingConferenceRenderer(Composite parent, ParticipantInternal participant, int participantCount) 
	{
		super(parent, participant, true, false);
		_participantCount = participantCount;
	}

	@Override
	protected AbstractCallParticipantLabel createStatusLabel(Composite parent,ParticipantInternal participant, boolean isLocalParty, boolean isHot) 
	{
		// Ignores the participant and flag arguments; the label shows only the stored participant
		// count.
		return new ConferenceStatus(parent, _participantCount);
	}

}
