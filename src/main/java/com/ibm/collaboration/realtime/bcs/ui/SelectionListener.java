/*
 * Keeps one menu item's enabled state in step with the workbench selection; whoever creates it
 * registers it with a selection service.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Enables a community menu item while a broadcast community is selected in the window.
 */
class SelectionListener implements ISelectionListener {

	private final MenuItem item;

	SelectionListener(MenuItem item) {
		this.item = item;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The listener can outlive the menu, and SWT throws on a disposed widget, so a disposed
		// item is left alone.
		if (!item.isDisposed()) {
			// Only the first element is tested, so an empty or non-structured selection disables
			// the item.
			item.setEnabled(selection instanceof IStructuredSelection
					&& ((IStructuredSelection) selection).getFirstElement() instanceof BCSCommunity);
		}
	}
}
