package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.PresentityKey;

/**
 * A participant of a meeting: the user's key, the login (contact) taking part, and the display name.
 * Participants are equal when their keys are.
 */
public class MeetingParticipant {

	private final PresentityKey key;

	private final String contactId;

	private final String displayName;

	public MeetingParticipant(PresentityKey key, String contactId, String displayName) {
		this.key = key;
		this.contactId = contactId;
		this.displayName = displayName;
	}

	public PresentityKey getKey() {
		return key;
	}

	public String getContactId() {
		return contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Compares only the keys. Contact id and display name do not matter, so two logins of one user
	 * are equal.
	 */
	public boolean equals(Object o) {
		// A participant with a null key throws NullPointerException here, in hashCode and in
		// toString.
		return o instanceof MeetingParticipant && key.equals(((MeetingParticipant) o).key);
	}

	public int hashCode() {
		return key.hashCode();
	}

	public String toString() {
		return key.getId();
	}
}
