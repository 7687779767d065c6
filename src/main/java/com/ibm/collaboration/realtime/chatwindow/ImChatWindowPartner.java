package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.people.Person;

/**
 * A partner of a chat window: the person and whether the person has joined the conversation
 * (join state 0: invited, not joined yet).
 */
public interface ImChatWindowPartner {

	Person getPerson();

	/**
	 * May be null; a null id matches no window.
	 */
	String getContactId();

	/**
	 * ChatWindow sets 1 on join and 0 on leave.
	 */
	int getJoinState();
}
