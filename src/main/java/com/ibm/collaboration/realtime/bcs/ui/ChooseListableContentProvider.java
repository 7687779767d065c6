/*
 * Supplies viewer rows by converting a BCSListModel input into an array; any other input gives
 * null, and no state is kept, so dispose and input changes need no work.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ChooseListableContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof BCSListModel) {
			return ((BCSListModel) inputElement).toArray();
		} else {
			return null;
		}
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
