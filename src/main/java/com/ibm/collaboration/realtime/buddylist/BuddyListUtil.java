/*
 * Collects the persons and groups selected in the contact list. The selection from
 * ShowWindowAction is preferred; otherwise the active workbench window's selection is used.
 * Anything that is not a structured selection is treated as empty, so both getters return an empty
 * array rather than null.
 */
package com.ibm.collaboration.realtime.buddylist;

import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** The contact list's current selection (that of the contact list window, else of the active workbench window). */
public class BuddyListUtil {

	private BuddyListUtil() {
	}

	/** The persons selected, groups by their members, each once. */
	public static Person[] getSelectedPersons() {
		// ActionUtil expands groups into their members; the list it returns is copied into an
		// array.
		List<Person> persons = ActionUtil.getAllPersons(selection());
		return persons.toArray(new Person[persons.size()]);
	}

	/** The groups selected. */
	public static Group[] getSelectedGroups() {
		List<Group> groups = new ArrayList<Group>();
		for (Iterator<?> it = selection().iterator(); it.hasNext();) {
			Object o = it.next();
			// Tree nodes wrap their group, so they are unwrapped first; groups selected directly
			// are kept as they are, and all other elements are skipped.
			if (o instanceof GroupNode) {
				o = ((GroupNode) o).getGroup();
			}
			if (o instanceof Group) {
				groups.add((Group) o);
			}
		}
		return groups.toArray(new Group[groups.size()]);
	}

	private static IStructuredSelection selection() {
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		// With the workbench not running, or no active window, the result is null unless
		// ShowWindowAction has a selection.
		ISelection s = ShowWindowAction.getSelection() != null ? ShowWindowAction.getSelection()
				: window == null ? null : window.getSelectionService().getSelection();
		// A null or non-structured selection becomes the shared empty selection, so callers can
		// iterate without checking for null.
		return s instanceof IStructuredSelection ? (IStructuredSelection) s : StructuredSelection.EMPTY;
	}
}
