/*
 * Chat-window action that passes the window's remote partners to a lazily looked-up telephony
 * person action, which then runs the call and helps decide enablement. Enablement needs the IM
 * service and, for the window's community, at least one of voice chat, telephony or a third-party
 * provider. The action always reports itself as not visible.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;

import java.util.ArrayList;

public class CallChatWindowActionDelegate extends ChatWindowAction {
	/**
	 * Cached after the first lookup in getChatAction, so one person action instance serves both
	 * run and doEnablement.
	 */
	private PersonAction chatAction;

	public void run() {		
		Person persons[] = getParticipants();		
		getChatAction().setPersons(persons);
		getChatAction().run();
	}

	/**
	 * Building the list has a side effect. When the partner count is not two, partners with join
	 * state 0 are removed from the chat window handler and left out of the result; with exactly
	 * two, both are taken unchanged.
	 */
	private Person[] getParticipants() {
		ImChatWindowPartner[] partners = getChatWindowHandlerInternal().getRemotePartners();
		ArrayList list = new ArrayList();

		//If the number of partners is anything other than 2
		if(partners!= null){
  		    // Example: with three partners whose join states are 1, 0 and 1, the middle one is
  		    // removed from the window and the array holds two people. A null partner array gives
  		    // an empty array.
  		    if (partners.length != 2) {
                for (int i = 0; i < partners.length; i++) {
                    if (partners[i].getJoinState() == 0) {
                        //Partners with join state 0 are removed
                        getChatWindowHandlerInternal().removePartner(partners[i]);
                    } else {
                        list.add(partners[i].getPerson());
                    }
                }
		    } else {
		        //Exactly 2 partners: both are taken
		        list.add(partners[0].getPerson());
		        list.add(partners[1].getPerson());
		    }
		}
		
		Person[] persons = (Person[])list.toArray(new Person[list.size()]);
		return persons;
	}


	public PersonAction getChatAction() {
		if (chatAction == null) {
			// The person action is found by its fully qualified id string, so that id must match
			// the registered TelephonyPersonAction.
			chatAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
		}

		return chatAction;
	}

	public boolean isVisible() {
	    //disabling the Call Chat Window Action by default
	    return false;
	}

	/**
	 * Persons are set on the person action before isEnabled runs, because isEnabled may defer to
	 * that action when the window has no place.
	 */
	public void doEnablement() {
		Person persons[] = getParticipants();

		getChatAction().setPersons(persons);
		setEnabled(isEnabled());
	}

    public boolean isEnabled() {
        // The IM service check comes first, so no community lookup happens while the service is
        // unavailable.
        if (!CommunityAdapter.isImServiceAvailable()) {
            return false;
        }
        String communityId = getChatWindowHandlerInternal().getCommunityId();
        // A null community id disables the action.
        if (communityId != null) {
            //Make sure that at least one of the capabilities is enabled
            if (CommunityAdapter.isAllowVoiceChat(communityId) || CommunityAdapter.isAllowTelephony(communityId) || CommunityAdapter.isAllowThirdPartyProvider(communityId)) {
                //Without a place, the person action decides the enablement
                return ((getChatWindowHandlerInternal().getPlaceID() == null) ? getChatAction().isEnabled() : true);
            }
        }
        return false;
    }
	
}
