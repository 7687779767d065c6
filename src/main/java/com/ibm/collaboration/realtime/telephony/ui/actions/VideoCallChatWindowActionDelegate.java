/*
 * A chat-window action that starts a video call with the window's remote partners through the
 * person action registered under the VideoPersonAction id. getParticipants collects the partners'
 * persons, and run and doEnablement pass them to that action. isEnabled requires the IM service,
 * then video permission for the window's community. Then, only for windows without a place id, it
 * requires a valid video selection.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.ArrayList;

public class VideoCallChatWindowActionDelegate extends ChatWindowAction {

  /**
   * Looked up lazily once, then reused.
   */
  private PersonAction chatAction;

  public void run() {
    Person[] persons = getParticipants();
    getChatAction().setPersons(persons);
    getChatAction().run();
  }
  
  private Person[] getParticipants() {
    ImChatWindowPartner[] partners = getChatWindowHandlerInternal().getRemotePartners();
    ArrayList persons = new ArrayList();
    if (partners != null) {
      // With exactly two partners, both are added without checking join state. Any other count
      // drops partners whose join state is 0 from the window as a side effect. That removal also
      // happens from isEnabled and doEnablement, because both call this method.
      if (partners.length == 2) {
        persons.add(partners[0].getPerson());
        persons.add(partners[1].getPerson());
      } else {
        for (int i = 0; i < partners.length; i++) {
          // partners with join state 0 are dropped from the chat window
          if (partners[i].getJoinState() == 0) {
            getChatWindowHandlerInternal().removePartner(partners[i]);
          } else {
            persons.add(partners[i].getPerson());
          }
        }
      }
    }
    // A null partner list gives an empty array.
    return (Person[]) persons.toArray(new Person[persons.size()]);
  }

  public PersonAction getChatAction() {
    if (chatAction == null) {
      chatAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.VideoPersonAction");
    }
    return chatAction;
  }

  public boolean isVisible() {
    return getChatAction().isVisible();
  }

  public void doEnablement() {
    Person[] persons = getParticipants();
    getChatAction().setPersons(persons);
    // isEnabled calls getParticipants again, so partner removal can run twice per enablement pass.
    setEnabled(isEnabled());
  }

  public boolean isEnabled() {
    if (!CommunityAdapter.isImServiceAvailable()) {
      return false;
    }
    // A missing community id disables the action before video permission is checked.
    String communityId = getChatWindowHandlerInternal().getCommunityId();
    if (communityId == null || !CommunityAdapter.isAllowVideoChat(communityId)) {
    	return false;
    }
	boolean rc = true;
	// When the handler reports a place id, the participant check is skipped and the action stays
	// enabled.
	if (getChatWindowHandlerInternal().getPlaceID() == null) {
		rc = TelephonyUtil.isValidCallSelection(getParticipants(), "video"); //$NON-NLS-1$
	}
    return rc;
  }
}
