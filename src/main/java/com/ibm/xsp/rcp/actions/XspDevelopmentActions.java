/*
 * Handles two developer actions for the active XSP view part's embedded browser: showing the
 * current page's source and opening the browser's configuration page. Each action has two accepted
 * IDs, and run treats both alike. The window saved by init is read on every run, so init must come
 * before run.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.xsp.rcp.XspInformation;
import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.moz.XspXulRunnerBrowser;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class XspDevelopmentActions implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	
	private static final String viewSourceAction = "defaulttheme.com.ibm.xsp.rcp.actions.viewsource"; //$NON-NLS-1$
	private static final String oneUIviewSourceAction = "oneuitheme.com.ibm.xsp.rcp.actions.viewsource"; //$NON-NLS-1$
	private static final String showConfigAction = "defaultheme.com.ibm.xsp.rcp.actions.showconfig"; //$NON-NLS-1$
	private static final String oneuiShowConfigAction = "oneuitheme.com.ibm.xsp.rcp.actions.showconfig"; //$NON-NLS-1$
	
	/**
	 * Does nothing when the active part is not an XSP view part or the part has no browser yet.
	 */
	public void run(IAction action) {
		IWorkbenchPart part = window.getPartService().getActivePart();
		if(!(part instanceof XspViewPart)){
			return;
		}
		XspViewPart viewPart = (XspViewPart)part;
		XspXulRunnerBrowser webBrowser = viewPart.getWebBrowser();
		if(null==webBrowser) {
			return;
		}
		String actionId = action.getId();
		if(viewSourceAction.equals(actionId) || oneUIviewSourceAction.equals(actionId)){
			String url = webBrowser.getUrl();
			webBrowser.setUrl("view-source:"+url);
		}else if(showConfigAction.equals(actionId) || oneuiShowConfigAction.equals(actionId)){
			webBrowser.setUrl("about:config");
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		String actionId = action.getId();
		// Only the default-theme view-source ID is updated here. It is updated only when the first
		// selected element is XspInformation, and it is enabled exactly when that element has a
		// URL.
		if(viewSourceAction.equals(actionId)){
			if(!(selection instanceof IStructuredSelection)){
				return;
			}
			Object o = ((IStructuredSelection)selection).getFirstElement();
			if(o instanceof XspInformation) {
				boolean enabled = ((XspInformation)o).getUrl()!=null;
				action.setEnabled(enabled);
			}
		}
	}

	/**
	 * We can use this method to dispose of any objects we have
	 * created.
	 */
	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		// Save window reference for later
		this.window = window;
	}

}
