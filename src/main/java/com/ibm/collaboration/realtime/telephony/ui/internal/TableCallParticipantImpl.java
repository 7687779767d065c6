/*
 * Wraps a call participant as a participant-table row. Setting the participant also sets the
 * underlying person, while getName returns the participant's telephony display name instead.
 * Equality and hashing are those of TablePerson.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;

public class TableCallParticipantImpl extends TablePerson implements TableCallParticipant {
	
	private ParticipantInternal _participant = null;
	
	public TableCallParticipantImpl() {
	}
	
	public TableCallParticipantImpl(ParticipantInternal participant) {
		setCallParticipant(participant);
	}

	public ParticipantInternal getCallParticipant() {
		return _participant;
	}
	
	public void setCallParticipant(ParticipantInternal participant) {
		_participant = participant;
		// The participant must be non-null here because its person is read immediately.
		setPerson(participant.getPerson());
	}
	
	public String getName() {
		return TelephonyCoreUtil.getParticipantDisplayName(_participant);
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
