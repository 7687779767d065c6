/*
 * Abstract base for buddy-list telephony actions that turns the current buddy-list selection into
 * people and decides whether the action is enabled. getPersons flattens people, partner nodes,
 * groups, group nodes and person selections into one de-duplicated array. isEnabled branches on
 * where the action lives: toolbar actions expand the selection through ActionUtil.getAllPersons
 * and pass the list to the subclass's isEnabledForToolBar, while menu-bar actions need only a
 * logged-in community. Login events and partner status changes go through checkActionSate, which
 * fires an ENABLED property change so listeners query isEnabled again.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IPersonProvider;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public abstract class BaseTelephonyBuddyListDelegate extends BuddyListAction
		implements IMenuListener, IPersonProvider {
	
	public BaseTelephonyBuddyListDelegate() {
		super(null);
	}


	public void refreshStatus() {
		final String id = getId();
		if (id != null && isToolBarAction()) {
			// The UI update is posted with asyncExec so it runs on the display thread; the id is
			// captured as a final local because the anonymous Runnable reads it later.
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					ImHub hub = ImHub.getDefault();
					// The hub is checked again inside the Runnable because it runs later, and a
					// null hub simply skips the toolbar update.
					if (hub != null) {
						hub.updateToolbarAction(id);
					}
				}
			});
		}
	}
	
	public String getToolTipText() {
		return (Messages.invite_to_call);
	}
	

	public Person[] getPersons() {
		// A set is used so that a person reached twice appears once, for example when selected
		// directly and also as a member of a selected group; the result keeps no particular order.
		HashSet set = new HashSet();

		// Any selection that is not a StructuredSelection, including null, yields an empty array.
		if (getCurrentSelection() instanceof StructuredSelection) {
			Iterator iterator = ((StructuredSelection) getCurrentSelection()).iterator();
			while (iterator.hasNext()) {
				Object selection = iterator.next();

				if (selection instanceof Person) {
					set.add((Person) selection);
				}
				else if (selection instanceof PartnerNode) {
					set.add(((PartnerNode) selection).getPerson());
				}
				else if (selection instanceof Group) {
					Person[] persons = null;
					
					// A NestableGroup is asked through getAllPersons and any other group through
					// getPersons; a null array from either adds nobody.
					if (selection instanceof NestableGroup)
						persons = ((NestableGroup)selection).getAllPersons();
					else
						persons = ((Group)selection).getPersons();
					
					if (persons != null) {
						for (int i = 0; i < persons.length; i++) {
							set.add(persons[i]);
						}
					}
				}
				else if (selection instanceof GroupNode) {
					Person[] persons = null;
					// A GroupNode is unwrapped to its Group first, and the same NestableGroup rule
					// applies.
					Group selectedGroup = ((GroupNode) selection).getGroup();
					
					if (selectedGroup instanceof NestableGroup)
						persons = ((NestableGroup)selectedGroup).getAllPersons();
					else
						persons = selectedGroup.getPersons();
				
					if (persons != null) {
						for (int i = 0; i < persons.length; i++) {
							set.add(persons[i]);
						}
					}
				} else if (selection instanceof PersonSelection) {
					set.add(((PersonSelection)selection).getPerson());					
				}
			}
		}

		// The typed array is sized to the set, so the caller gets exactly one slot per distinct
		// person.
		return (Person[]) set.toArray(new Person[set.size()]);
	}

	/**
	 * Check if a person can accept a chat
	 */
	protected boolean accept(Person person) {
		boolean accepts = false;

		// A null person short-circuits to false before PeopleUtil is consulted.
		if (person != null && PeopleUtil.canAcceptChat(person)) {
			accepts = true;
		}

		return accepts;
	}


	public void selectionChanged(SelectionChangedEvent event) {		
		super.selectionChanged(event);
	}

	
	public void menuAboutToShow(IMenuManager menuManager) {
		// Firing ENABLED with null old and new values makes menu listeners re-read isEnabled just
		// before the menu is drawn.
		firePropertyChange(IAction.ENABLED, null, null);									
	}

	protected void handleCommunityLoginEvent(CommunityLoginEvent loginEvent) {
        int eventType = loginEvent.getType();
        
		// Only login events of type 2 trigger a recheck; every other event type is ignored.
		if (2 == eventType) {
			checkActionSate();
		}		
	}
	
	
	protected void handlePartnerStatusChange() {
		checkActionSate();		
	}
	
	protected void checkActionSate() {
		boolean oldEnable = false;
		// The cast assumes the current selection is a StructuredSelection or null; null falls into
		// the disabled branch below.
		StructuredSelection selection = (StructuredSelection)getCurrentSelection();
		
        // With two or more items the action is set disabled and oldEnable stays false, so it ends
        // disabled; with one item the value from isEnabled is stored back. In both cases the
        // ENABLED event fired afterwards prompts listeners to recompute the state.
        if(selection!=null && selection.size()>0){
            //Reset the action to being disabled and then get the new enablement state
            if(selection.size()>1)
                setEnabled(false); //Clear the action to force a recalculation of the actions state in the new selection
            else
                oldEnable = isEnabled();
            setEnabled(oldEnable);
        }
        else{
            //nothing selected, so the action stays disabled
            setEnabled(false);
        }
		
		firePropertyChange(IAction.ENABLED, null, null);		
	}

	
	@Override
	public boolean isEnabled() {
		boolean enabled = false;
		
		// Enablement depends on whether this instance was set up as a toolbar action.
		if (isToolBarAction()) {
			enabled = isEnabledForToolBar();
		} else {
			enabled = isEnabledForMenuBar();
		}
		
		return enabled;
	}
	
	private boolean isEnabledForMenuBar() {
        boolean enable = false;
        
        if(CommunityUtil.isAnyCommunityLoggedIn())
            enable = true;
        
		return enable;
	}
	
	private boolean isEnabledForToolBar() {
		boolean enabled = false;
		
		// This reads the inherited selection field directly, not getCurrentSelection, and an empty
		// or null selection leaves the action disabled.
		if (selection != null && ((StructuredSelection)selection).size() > 0) {
			List<Person> persons = ActionUtil.getAllPersons((StructuredSelection)selection);
			enabled = isEnabledForToolBar(persons);
		}
		
		return enabled;		
	}
	
	/**
	 * Subclasses receive the people that ActionUtil expands from the selection and decide toolbar
	 * enablement from them.
	 */
	protected abstract boolean isEnabledForToolBar(List<Person> persons);

}
