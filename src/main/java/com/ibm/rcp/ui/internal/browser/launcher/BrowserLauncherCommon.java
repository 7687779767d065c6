package com.ibm.rcp.ui.internal.browser.launcher;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * This class defines functions that could be shared by APPBrowserView or embedded BrowserLauncherImpl.
 * 
 */
public class BrowserLauncherCommon {
	
	/** 
	 * @return APPBrowserView
	 *    return an APPBrowserView instance if active part in the workbench page is 
	 *    APPBrowserView.
	 */
	private static APPBrowserView getBrowserView() {
		APPBrowserView bv = null;
		// Throws if there is no active window or page; callers get no null result in that case.
		IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (activePart instanceof APPBrowserView) {
			bv = (APPBrowserView) activePart;
		}
		return bv;
	}
	
	/** 
	 * @param bv	APPBrowserView
	 * @return IMenuManager
	 *     return Edit menu manager of APPBrowserView.
	 */
	private static IMenuManager getEditMenuManager(APPBrowserView bv) {
    	if (bv == null) {
    		return null;
    	}
    	
        IMenuManager editMenuManager = null;
        Shell shell = bv.getViewSite().getShell();
        Menu menu = shell.getMenuBar();
        if (menu == null) {
        	return null;
        }
		MenuItem[] items = menu.getItems();
        // Items are read from one snapshot, so the count and the array are expected to match.
        for (int i = 0; i < menu.getItemCount(); i++) {
        	Object item = items[i].getData();
        	// The Edit menu is found by its manager id, compared case-insensitively; the first
        	// match wins.
        	if (item != null && item instanceof MenuManager) {
            	IMenuManager mgr = (IMenuManager) item;
            	if ("edit".equalsIgnoreCase(mgr.getId())) { //$NON-NLS-1$
            		editMenuManager = mgr;
            		break;
            	}
            }
        }
        return editMenuManager;     
	}
	
	/**
	 * Add Edit menu manager listener for APPBrowserView
	 */
	public static void addEditMenuListener() {
		APPBrowserView bv = getBrowserView();
		IMenuManager editMenuManager = getEditMenuManager(bv);
		// The listener is added even when no Edit menu manager was found, passing null.
		if (bv != null) {
		    bv.addEditMenuManagerListener(editMenuManager);
		}
	}
}
