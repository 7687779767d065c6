package com.ibm.designer.domino.xsp.internal;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageBookViewPage;

/**
 * 
 * This extends the {@link IPageBookViewPage} interface with methods specific to the events page.
 * 
 */
public interface IEventsPage extends IPageBookViewPage, ISelectionListener, ISelectionProvider {

	/**
	 * Tracks what editor part the page is being contained in.
	 *
	 * @param workbenchPart the workbench part that hosted this page
	 */
	public void setHostWorkbenchPart(IWorkbenchPart workbenchPart);
	
	/**
	 * Load the current selected part
	 */
	public void loadCurrentSelection();
}
