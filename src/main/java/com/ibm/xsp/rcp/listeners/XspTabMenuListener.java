/*
 * A single shared listener that adjusts tab context menus for XSP perspectives. A static table
 * maps each registered menu manager to its workbench window. Before a menu shows, the listener
 * reads the perspective id stored in the menu's data, finds that perspective's view, installs an
 * open-in-new-window handler unless the tab is a group tab, and shows, hides or inserts the
 * open-in-Designer item depending on whether the view's browser can open in Designer. Before the
 * menu hides, that item is removed again.
 */
package com.ibm.xsp.rcp.listeners;

import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.actions.XspOpenInDesignerActionItem;
import com.ibm.xsp.rcp.xphandler.OpenXPHandler;
import com.ibm.xsp.rcp.xphandler.PerspectiveManager;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;

public class XspTabMenuListener implements IMenuListener2 {

	/**
	 * Created on the first getInstance call; the same instance is attached to every registered
	 * manager.
	 */
	private static XspTabMenuListener s_menuListener;
	/**
	 * Keys are menu managers and values are the windows they belong to.
	 */
	private static final Hashtable s_menuManagers = new Hashtable(2);

    private static final String PERSPECTIVE_ID = "PERSPECTIVE_ID";

	public static IMenuListener getInstance() {
		if (s_menuListener == null) {
			s_menuListener = new XspTabMenuListener();
		}
		return s_menuListener;
	}

	public static void addMenuManager(IMenuManager menuManager, IWorkbenchWindow window) {
	    // A manager that is already registered is ignored, so the listener is never attached to it
	    // twice.
	    if(!s_menuManagers.containsKey(menuManager)){
	        menuManager.addMenuListener(getInstance());
	        s_menuManagers.put(menuManager, window);
	    }
	}

	public static void removeMenuManager(IWorkbenchWindow window) {
		Enumeration enumeration = s_menuManagers.keys();
		Object key = null;
		while (enumeration.hasMoreElements()) {
			key = enumeration.nextElement();
			// Stops at the first manager mapped to the window. A mismatch resets key to null, so
			// key stays null when nothing matches, and only one manager is removed per call.
			if (window.equals(s_menuManagers.get(key))) {
				break;
			} else {
				key = null;
			}
		}

		if (key != null) {
            ((IMenuManager) key).removeMenuListener(getInstance());
            s_menuManagers.remove(key);
		}
	}

	public void menuAboutToShow(IMenuManager manager) {
	    // Unregistered managers are left untouched.
	    if(!s_menuManagers.containsKey(manager)){
	        return;
	    }
        final Menu menu = ((MenuManager) manager).getMenu();
        if(menu == null){
            return;
        }
        
        String perspectiveId = (String) menu.getData(PERSPECTIVE_ID);
        // A menu without a perspective id is not an XSP tab menu.
        if(perspectiveId == null){
            return;
        }
		final XspViewPart viewpart = PerspectiveManager.getView(perspectiveId);
		Object groupTabData = menu.getData("IS_GROUPTAB");
        // The data is parsed as its string form, so only "true" in any letter case counts, and
        // absent data means false.
        boolean isGroupTab = groupTabData == null?false:Boolean.valueOf(groupTabData.toString()).booleanValue();
		
		if(viewpart != null && !isGroupTab){
    		Action action = new Action() {
                public void run() {
    		        OpenXPHandler.openXPageInNewWindow(viewpart.getBrowserWrapper());
                };
            };
    		IActionBars bars = RcpPlugin.getDefault().getSwitcherService().getActionBars(RcpPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow(), menu.getData(PERSPECTIVE_ID).toString());
    		bars.setGlobalActionHandler("openInNewWindow", action);
    		bars.updateActionBars();
    		// The handler is set on the perspective's action bars under the "openInNewWindow" id,
    		// and the matching item is then looked up in this menu and enabled.
    		IContributionItem c = manager.find("openInNewWindow");
    		c.setVisible(true);
    		((ActionContributionItem)c).getAction().setEnabled(true);
		}
		
		IContributionItem c = manager.find("com.ibm.xsp.rcp.openInDesigner");

        IActionBars bars = RcpPlugin.getDefault().getSwitcherService().getActionBars(RcpPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow(), menu.getData(PERSPECTIVE_ID).toString());
        if(bars == null){
            return;
        }
        IMenuManager menuManager = bars.getMenuManager();
        
        boolean canOpenInDesigner = false;
        // With no view, the Designer item stays hidden and disabled, and no NSF name is stored.
        if(viewpart != null){
            canOpenInDesigner = viewpart.getBrowserWrapper().canOpenInDesigner();
            menu.setData("xspnsf", viewpart.getBrowserWrapper().getNSFName());
        }

		// The item is inserted into the action bars' menu only when it is missing and allowed. An
		// item that already exists is just shown or hidden and enabled or disabled.
		if (c == null && canOpenInDesigner) {
			c = XspOpenInDesignerActionItem.getItem(viewpart);
			menuManager.insertAfter("openInNewWindow", c);
		}
		if (c != null) {
			c.setVisible(canOpenInDesigner);
			((ActionContributionItem)c).getAction().setEnabled(canOpenInDesigner);
	        // Passing true forces the menu to rebuild so the visibility changes take effect.
	        manager.update(true);
		}
	}

	public void menuAboutToHide(IMenuManager manager) {

        Menu menu = ((MenuManager) manager).getMenu();
        // Unlike menuAboutToShow, this does not check the registry, so any menu carrying a
        // perspective id is handled.
        if(menu == null || menu.getData(PERSPECTIVE_ID) == null){
            return;
        }
        IContributionItem c = manager.find("com.ibm.xsp.rcp.openInDesigner");
        IActionBars bars = RcpPlugin.getDefault().getSwitcherService().getActionBars(RcpPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow(), menu.getData(PERSPECTIVE_ID).toString());
        if(bars == null){
            return;
        }
        IMenuManager menuManager = bars.getMenuManager();
        // Removing the item means the next menuAboutToShow inserts a fresh one from
        // XspOpenInDesignerActionItem.
        if (c != null) {
        	menuManager.remove(c);
        }
	}
}
