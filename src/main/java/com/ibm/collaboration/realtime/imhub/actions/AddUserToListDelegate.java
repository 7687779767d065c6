package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.addpartnerwizard.AddPartnerToGroupDialog;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;

/**
 * "Add to Contact List" of a name's pop-up menu: each selected person is added to a group of the
 * contact list that the user picks or names (the add-to-group dialog).
 */
public class AddUserToListDelegate extends LiveNameActionDelegate {

	public void run(IAction action) {
		// Display.getCurrent() is null off the UI thread, so this has to run on it. One dialog
		// opens per selected person.
		for (Person person : getSelectedPersons()) {
			// over the window whose name menu was used
			new AddPartnerToGroupDialog(Display.getCurrent().getActiveShell(), person).open();
		}
	}
}
