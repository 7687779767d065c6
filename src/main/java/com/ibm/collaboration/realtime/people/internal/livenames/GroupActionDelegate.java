package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.people.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An action of a group's pop-up menu: it keeps the groups and the persons of the current selection.
 */
public abstract class GroupActionDelegate extends LiveNameActionDelegate {

	private Group[] selectedGroups;

	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass keeps the persons of the same selection, so both getters describe one
		// selection.
		super.selectionChanged(action, selection);
		List<Group> groups = new ArrayList<Group>();
		if (selection instanceof IStructuredSelection) {
			for (Iterator<?> it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof Group) {
					groups.add((Group) o);
				}
			}
		}
		// An empty or unstructured selection stores null, not an empty array, unlike the persons
		// kept by the superclass.
		selectedGroups = groups.isEmpty() ? null : groups.toArray(new Group[groups.size()]);
	}

	/** The groups of the last selection, or null when it held none. */
	public Group[] getSelectedGroups() {
		return selectedGroups;
	}
}
