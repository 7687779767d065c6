package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * An open chat window as its actions see it: its partners, community, place and controls.
 */
public interface ImChatWindowHandler {

	/**
	 * Null until the window has opened on the display thread.
	 */
	Shell getShell();

	/** Whether closing the window only minimizes it (the conversation stays open). */
	void setMinimizeOnClose(boolean minimize);

	/**
	 * The first remote partner, or the local one while there is none.
	 */
	ImChatWindowPartner getFirstPartner();

	ImChatWindowPartner getLocalPartner();

	/**
	 * ChatWindow includes the local partner here; callers skip getLocalPartner().
	 */
	ImChatWindowPartner[] getRemotePartners();

	void removePartner(ImChatWindowPartner partner);

	/** The persons of the conversation other than the local user. */
	Person[] getParticipants();

	String getCommunityId();

	/** The id of the conversation the window shows. */
	String getConversationId();

	/** The place of a multi-party chat, null for a one-to-one chat. */
	String getPlaceID();

	boolean isMultiChat();

	StyledText getSendArea();

	/** Re-reads the enablement and visibility of the window's tool bar actions. */
	void updateToolBars();
}
