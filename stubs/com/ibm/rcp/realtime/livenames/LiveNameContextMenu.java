/* Stand-in for the client platform's live-name API (outside code that cannot be had): the context
   menu of a person's name; called members only. */
package com.ibm.rcp.realtime.livenames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.internal.IObjectActionContributor;
import org.eclipse.ui.internal.ObjectActionContributorManager;

/**
 * A pop-up menu for controls that show live names: the menu is rebuilt each time it opens, and
 * the workbench's object contributions for the selection (name actions registered in plugin.xml)
 * are added to it under its id.
 */
public class LiveNameContextMenu {

	private final List<MenuManager> managers = new ArrayList<MenuManager>();

	public IMenuManager registerContextMenu(Control control, ISelectionProvider provider) {
		return registerContextMenu(LiveNameContextMenu.class.getName(), control, provider);
	}

	public IMenuManager registerContextMenu(String id, Control control, ISelectionProvider provider) {
		MenuManager manager = new MenuManager("#PopupMenu", id); //$NON-NLS-1$
		manager.setRemoveAllWhenShown(true);
		// the workbench's object contributions for the provider's selection, with no part: the
		// controls that show names sit in windows of their own as well as in parts
		manager.addMenuListener(m -> {
			m.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			ObjectActionContributorManager.getManager().contributeObjectActions(null, m, provider, new HashSet<IObjectActionContributor>());
		});
		control.setMenu(manager.createContextMenu(control));
		managers.add(manager);
		return manager;
	}

	public void dispose() {
		for (MenuManager m : managers) {
			m.dispose();
		}
		managers.clear();
	}
}
