package com.ibm.collaboration.realtime.livetext.actions;

import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.content.IDocumentContent;

import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * An action on a person's name recognised in a document (live text): the selection's content
 * names the person ("person.name"), who is looked up in the default community.
 */
public abstract class LiveTextPersonActionDelegate extends ActionDelegate {

	private Person person;

	public void selectionChanged(IAction action, ISelection selection) {
		// A structured selection gives its first element; any other selection is used as it is.
		Object o = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : selection;
		Properties props = o instanceof IDocumentContent ? ((IDocumentContent) o).getProperties() : null;
		String name = props == null ? null : props.getProperty("person.name"); //$NON-NLS-1$
		PeopleService people = PeopleUtil.getPeopleService();
		// The name is trimmed. A missing or blank name, or no people service, leaves no person.
		person = name == null || name.trim().length() == 0 || people == null ? null : people.getPerson(name.trim(), null, true);
	}

	/** The person of the current selection, or null. */
	public Person getPerson() {
		return person;
	}

	public void run(IAction action) {
		// Without a person from the last selection, running does nothing.
		if (person != null) {
			runLiveTextPersonAction();
		}
	}

	/** Acts on {@link #getPerson()}. */
	public abstract void runLiveTextPersonAction();
}
