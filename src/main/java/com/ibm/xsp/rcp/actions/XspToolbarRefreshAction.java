/*
 * A toolbar refresh button with a drop-down menu that offers a clear-cache item and a refresh
 * item, both acting on the browser of the active workbench part when that part is an XspViewPart.
 * Each getMenu call builds a new menu and disposes the one it replaces. selectionChanged enables
 * the clear item according to needFlushCache. execute flushes the cache of a browser widget that
 * triggered the command. init must run before any browser lookup, because that lookup reads the
 * stored window.
 */
package com.ibm.xsp.rcp.actions;

import com.ibm.xsp.rcp.RcpPlugin;
import com.ibm.xsp.rcp.XspViewPart;
import com.ibm.xsp.rcp.moz.XspXulRunnerBrowser;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Refresh with submenu
 * 
 *
 */
public class XspToolbarRefreshAction extends AbstractHandler implements IWorkbenchWindowPulldownDelegate2 {
    private IWorkbenchWindow window;
    private IAction clearAction;
    private IAction refreshAction = null;
    private Menu pullDownMenu = null;
    private Menu childMenu = null;

    public XspToolbarRefreshAction() {
        // Built once and shared by both drop-down menus; it does nothing when no XspViewPart
        // browser is active.
        this.clearAction = new Action(RcpPlugin.getResourceString("str.commands.clear.history")) {
            @Override
            public void run() {
                if (getWebBrowser() != null) {
                    getWebBrowser().flushCache();
                }
            }
        };
        this.clearAction.setActionDefinitionId("com.ibm.xsp.rcp.commands.clearHistory");
    }

    private void initSubItems(Menu menu) {
        // An index of -1 appends the item, so the clear item always comes before the refresh item.
        new ActionContributionItem(clearAction).fill(menu, -1);

        // Created on the first menu build and reused by every later menu.
        if (refreshAction == null) {
            this.refreshAction = new Action(RcpPlugin.getResourceString("str.refresh.text")) {
                @Override
                public void run() {
                    // Routes the menu item through the toolbar button's run method, so both take
                    // the same refresh path.
                    XspToolbarRefreshAction.this.run(this);
                }
            };
        }
        new ActionContributionItem(refreshAction).fill(menu, -1);
    }

    @Override
    public void run(IAction action) {
        if (getWebBrowser() != null) {
            getWebBrowser().refresh();
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        XspXulRunnerBrowser webBrowser = getWebBrowser();
        // With no XspViewPart browser active, the clear item keeps its previous enabled state.
        if (webBrowser != null) {
            this.clearAction.setEnabled(webBrowser.needFlushCache());
        }
    }

    @Override
    public void dispose() {
        if (pullDownMenu != null) {
            pullDownMenu.dispose();
            pullDownMenu = null;
        }
        if (childMenu != null) {
            childMenu.dispose();
            childMenu = null;
        }
    }

    @Override
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    @Override
    public Menu getMenu(Control parent) {
        // Only the newest drop-down is kept in the field, so dispose releases at most one menu of
        // each kind.
        if (pullDownMenu != null) {
            pullDownMenu.dispose();
        }
        pullDownMenu = new Menu(parent);
        initSubItems(pullDownMenu);
        return pullDownMenu;

    }

    @Override
    public Menu getMenu(Menu parent) {
        if (childMenu != null) {
            childMenu.dispose();
        }
        childMenu = new Menu(parent);
        initSubItems(childMenu);
        return childMenu;
    }

    XspXulRunnerBrowser getWebBrowser() {
        // Returns null when the active part is not an XspViewPart.
        IWorkbenchPart part = window.getPartService().getActivePart();
        if (!(part instanceof XspViewPart)) {
            return null;
        }
        return ((XspViewPart) part).getWebBrowser();
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        Object o = event.getTrigger();
        XspXulRunnerBrowser b = null;
        // The trigger is an SWT Event only for widget-fired commands, and the cache is flushed
        // only when that event's widget is the browser itself. Otherwise the method does nothing
        // and returns null.
        if (o instanceof Event) {
            Widget widget = ((Event) o).widget;
            if (widget instanceof XspXulRunnerBrowser) {
                b = (XspXulRunnerBrowser) widget;
            }
        }
        if (b != null) {
            b.flushCache();
        }
        return null;
    }
}
