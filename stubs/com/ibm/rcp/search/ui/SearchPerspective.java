/* Stand-in for the client platform's com.ibm.rcp.search.ui.SearchPerspective (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Shows search results as views of the active workbench page (the platform's own search perspective is not rebuilt). */
public class SearchPerspective {

	public static void showViewInPerspective(String viewId, String secondaryId, int mode, IAction action) throws PartInitException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null)
			throw new PartInitException("no active workbench page for " + viewId);
		page.showView(viewId, secondaryId, mode);
	}

	public static void setPerspectiveTitle(String title) {
	}
}
