package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Telephony tool action for Chat Window The followings are invitee
 * requirements:
 * 
 * 1-1: no other telephony sessions are valid
 * contact is on our awareness list contact has an active chat session in this place contact does not have an active
 * telephony sessions
 * 
 * Group Chat:
 * 
 * no other telephony sessions are valid contact has an active chat session
 * 
 * 
 * 
 */
public class TelephonyChatWindowToolsAction extends ChatWindowAction {
	static final Logger logger = Logger.getLogger(TelephonyChatWindowToolsAction.class.getName());

	/**
	 * Returns false if the telephony UI is hidden or neither voice chat nor
	 * telephony is allowed
	 */
	public boolean isVisible() {
		if (TelephonyUIPlugin.isHideTelephonyUI()) {
			return false;
		}

		if (!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony()) {
			return false;
		}
		return true;
	}

	/**
	 * get text for tool tip
	 * 
	 * @return call options
	 */
	public String getToolTipText() {
		if (isEnabled()) {
			return Messages.invite_to_call;
		} else {
			return Messages.cannot_participate_war_title;
		}

	}

	/**
	 * Determine what to run.
	 */
	public void doEnablement() {
		boolean enabled = isEnabled();

		if (getChatWindowHandler() != null) {
			// isEnabled is called a second time here; the result can differ from the value read
			// above if state changed between the calls.
			if (isEnabled()) {
				String placeID = getChatWindowHandlerInternal().getPlaceID();
				Person pp = getChatWindowHandler().getFirstPartner().getPerson();
				boolean pcapable = isCapable(pp);
				if (getChatWindowHandlerInternal().isMultiChat()) {
					if (getShowsFor() == ENABLES_SINGLE) {
						// this is a group chat, but we want 1-1 only
						enabled = false;
					} else {
						enabled = true;
					}
				} else {
					if (getShowsFor() == ENABLES_MULTI) {
						// this is 1-1, but we want group only
						enabled = false;
					} else {
						enabled = true;
					}
				}

				// check if call is already in progress for place
				if (placeID != null) {
					// Even when the chat type matches, an active call for the place disables the
					// action.
					if (CallHandler.getCall(placeID) != null) {
						enabled = false;
					}
				}
			}
		}

		setEnabled(enabled);
	}

	public boolean isCapable(Person p) {
		if (p == null)
			return false;
		boolean ok = false;
		String capab = getRequiredCapabilities();
		if (capab == null)
			return false;

		String[] capabs = capab.split("\\|");
		if (capabs == null || capabs.length <= 0) {
			return false;
		}

		for (int i = 0; i < capabs.length; i++) {
			if (((PersonInternal) p).isCapabilitySupported(capabs[i])) {
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Check if action is enabled or disabled. This method is suppose to
	 * dynamically enable or disable actions such as start voice chat and start
	 * video chat. However since we do not have to be in a chat session with a
	 * person to choose one for the person drop je menu in TelephonyMenuCreator,
	 * this method should just be used for disabling the tools menu during a
	 * active call
	 * 
	 * @return false if the community is not logged in or a call is already in
	 *         progress for the place, true otherwise
	 */
	public boolean isEnabled() {
		// check if community is logged in
		Community community = getChatWindowHandler() == null ? null : CommunityUtil
				.getCommunity(getChatWindowHandlerInternal().getCommunityId());

		// An unknown community (null) does not disable the action; only a known community that is
		// logged out does.
		if (community != null && !community.isLoggedIn()) {
			return false;
		}

		if (getChatWindowHandler() != null) {
			// check if call is already in progress for place
			String placeID = getChatWindowHandlerInternal().getPlaceID();
			if (placeID != null) {
				if (CallHandler.getCall(placeID) != null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Open the telephony invite dialog
	 */
	public void run() {

		ImChatWindowPartner[] rpartners = getChatWindowHandlerInternal().getRemotePartners();
		ImChatWindowPartner notInChatPartner = null;
		List<Person> personList = new ArrayList<Person>();
		// 1 to 1 chat
		if (rpartners.length == 2) {
			for (int i = 0; i < rpartners.length; i++) {
				// In a 1-1 chat a remote partner who left (join state 0) is asked to rejoin the IM
				// conversation, and is still added to the invite list.
				if (rpartners[i].getJoinState() == 0
						&& !rpartners[i].equals(getChatWindowHandlerInternal().getLocalPartner())) {
					// invite person to join chat session
					MessageEvent OpenIMConnEvent = new MessageEvent(
							MessageEventConstants.ImTextConnectionOpen);
					OpenIMConnEvent.setProperty("conversationID", getChatWindowHandlerInternal()
							.getConversationId());
					OpenIMConnEvent.setProperty("connectionUID", getChatWindowHandlerInternal()
							.getCommunityId());
					OpenIMConnEvent.setProperty("partnerID", rpartners[i].getContactId());
					OpenIMConnEvent.setSourceID(this.getClass().getName());
					// The event carries the conversation, community and partner ids, so the
					// reopened connection targets this chat.
					MessageProcessor.getInstance().postMessageEvent(OpenIMConnEvent);
				}
				personList.add(rpartners[i].getPerson());
			}
		} else
		// group chat
		{
			for (int i = 0; i < rpartners.length; i++) {
				// In a group chat, partners with join state 0 are dropped from the window and left
				// out of the invite.
				if (rpartners[i].getJoinState() == 0) {
					getChatWindowHandlerInternal().removePartner(rpartners[i]);
				} else {
					personList.add(rpartners[i].getPerson());
				}
			}
		}

		Person[] personArray = personList.toArray(new Person[personList.size()]);
		// May pass an empty array when every group partner has left.
		TelephonyUtil.openTelephonyInviteDialog(personArray, false);
	}

}
