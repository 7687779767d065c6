/*
 * Declares the participant and call-state queries a call window answers through the helper
 * returned by ICallWindow.getHelper: participant counts, lookup by id, the local, initiator and
 * other participants, and whether the call is terminated, incoming or multi-party.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;

/**
 * Interface for providing additional information about the participants
 * of the call window.
 */
public interface ICallWindowHelper {
	public int getConnectedParticipantCount(); 
	public int getParticipantCount(); 
	public ParticipantInternal getParticipantById(String partID); 
	public Person[] getPeople();
	public ParticipantInternal[] getParticipants();  
	public ParticipantInternal getLocalParticipant(); 
	public ParticipantInternal getInitiatorParticipant(); 
	public ParticipantInternal getOtherParticipant(); 
	/**
	 * The only method here that takes input other than an id; every other method is a query.
	 */
	public void processCallEvent(CallEvent callEvent); 
	public boolean isCallTerminated(); 
	public boolean isConferenceCall(); 
	public boolean isIncomingCall(); 
	public Person[] getConnectedPeople(); 
}
