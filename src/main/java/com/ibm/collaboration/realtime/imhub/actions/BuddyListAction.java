package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * A contact-list action that acts on the list's selection: it keeps the current selection and
 * follows the status changes of the contacts.
 */
public abstract class BuddyListAction extends StatusChangeAction implements ISelectionChangedListener {

	/** The list's current selection. */
	protected ISelection selection;

	protected BuddyListAction(String text) {
		super(text);
		PeopleServiceInternal people = PeopleUtil.getPeopleService();
		// Without a people service, the action does not follow contacts' status.
		if (people != null) {
			people.addPersonListener(new PersonListener() {
				public void handlePersonEvent(PersonEvent event) {
					// Only status changes reach handlePartnerStatusChange. The listener stays for
					// the service's life.
					if (event.getType() == PersonEvent.STATUS_CHANGED) {
						handlePartnerStatusChange();
					}
				}
			});
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// The selection is null until the first selection event.
		selection = event.getSelection();
	}

	public ISelection getCurrentSelection() {
		return selection;
	}

	/** A contact's status changed. */
	protected void handlePartnerStatusChange() {
	}
}
