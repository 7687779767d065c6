/*
 * Provides a print toolbar button with a drop-down menu for the active XSP view part's browser.
 * Clicking the button prints, and the drop-down offers page setup and print. The menu is built on
 * first request, reused afterwards and disposed with the delegate. Each action looks up the
 * browser afresh, so it follows whichever XSP part is active.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.ResourceHandler;
import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.moz.XspXulRunnerBrowser;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate;

/**
 * This class delegate is in response to the toolbar actions for the XSP Viewpart
 */
public class XspToolbarPrintAction implements IWorkbenchWindowPulldownDelegate {
	private IWorkbenchWindow window;
	public void run(IAction action) {
		XspXulRunnerBrowser webBrowser = getWebBrowser();
		if(null!=webBrowser) {
			webBrowser.print();
		}
	}
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Created lazily by getMenu; dispose resets it, so a later getMenu call would build a new
	 * menu.
	 */
	Menu menu = null;
	public void dispose() {
		if(null!=menu) {
			menu.dispose();
			menu = null;
		}
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	public Menu getMenu(Control parent) {
		if(null!=menu) {
			// we will reuse the already existing menu
			return menu;
		}
		menu = new Menu(parent);
		String str = ResourceHandler.getString("XspViewPart.PageSetup");
		Action action = new Action(str) {
			public void run() {
				XspXulRunnerBrowser webBrowser = getWebBrowser();
				if(null!=webBrowser) {
					webBrowser.showPageSetupDialog();
				}
			}
		};
		ActionContributionItem item = new ActionContributionItem(action);
		// An index of -1 appends, so page setup comes first and print second.
		item.fill(menu,-1);

		item = new ActionContributionItem(new Action(RcpPlugin.getResourceString("str.print.text")) {
			public void run() {
				// Reuses the toolbar button's run; run does not read the IAction passed in.
				XspToolbarPrintAction.this.run(this);
			}
		});
		item.fill(menu,-1);
		return menu;
	}

	XspViewPart getViewPart() {
		IWorkbenchPart part = window.getPartService().getActivePart();
		if(!(part instanceof XspViewPart)){
			return null;
		}
		return (XspViewPart)part;
	}

	XspXulRunnerBrowser getWebBrowser() {
		XspViewPart viewPart = getViewPart();
		return (null!=viewPart)? viewPart.getWebBrowser(): null;
	}
}
