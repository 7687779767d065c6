/*
 * Chat-window action that starts a computer call with the people in the current chat, through the
 * call-computer person action. Its tooltip is the call-computer label with the mnemonic removed,
 * and visibility follows the person action. doEnablement loads the participants into the person
 * action before computing isEnabled, because isEnabled may depend on that action.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;

public class CallComputerChatWindowAction extends ChatWindowAction {
	/**
	 * Created lazily on the first getChatAction call and reused after that.
	 */
	private PersonAction chatAction;
  	
	public String getToolTipText(){
		return SwtUtils.removeMnemonic(Messages.call_computer);
	}
	
	public PersonAction getChatAction() {
		if (chatAction == null) {
			chatAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.CallComputerPersonAction");
		}
		return chatAction;
	}

	/**
	 * When the partner count is not two, partners with join state 0 are removed from the chat
	 * window handler and skipped; with exactly two, both are added whatever their join state.
	 */
	private Person[] getParticipants() {
		ImChatWindowPartner[] partners = getChatWindowHandlerInternal().getRemotePartners();
		ArrayList list = new ArrayList();

		//If the number of partners is anything other than 2
		if(partners!= null){
  		    // Example: one partner with join state 0 is removed from the window and the result is
  		    // an empty array; a null partner array also yields an empty array.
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

     public boolean isVisible() {
        // Visibility is delegated entirely to the person action.
        return getChatAction().isVisible();
    }

	public void doEnablement() {
		Person actionPersons[] = getParticipants();
		
		// Must precede isEnabled, since in a window without a place the person action decides
		// enablement from these persons.
		getChatAction().setPersons(actionPersons);
		setEnabled(isEnabled());
	}
	
    public boolean isEnabled(){
        // Without the IM service the action is disabled before the community id is read.
        if(!CommunityAdapter.isImServiceAvailable()){
            return false;
        }        
        String communityId = getChatWindowHandlerInternal().getCommunityId();
        // A null community id, or a community that allows none of the three call capabilities,
        // leaves the action disabled.
        if(communityId != null){
            //Make sure that at least one of the capabilities is enabled
            if(CommunityAdapter.isAllowVoiceChat(communityId) || CommunityAdapter.isAllowTelephony(communityId) || CommunityAdapter.isAllowThirdPartyProvider(communityId)){
                //Without a place, the person action decides the enablement
                return ((getChatWindowHandlerInternal().getPlaceID()==null)?getChatAction().isEnabled():true);
            }   
        }
        return false;
    }

	public void run() {		
		// Participants are recomputed at run time, so partners with join state 0 are removed again
		// if the count is not two.
		Person persons[] = getParticipants();		
		getChatAction().setPersons(persons);
		getChatAction().run();
	}
	
}
