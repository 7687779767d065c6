package com.ibm.commons.swt.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;

/**
 * A tab with a menu of actions (shown by its drop-down tab folder).
 */
public class DropDownTabItem extends CTabItem {

	/**
	 * Actions appear in the menu in the order they were added.
	 */
	private final List<Action> actions = new ArrayList<Action>();

	public DropDownTabItem(CTabFolder parent, int style, int index, String id) {
		super(parent, style, index);
		setData("id", id); //$NON-NLS-1$
	}

	@Override
	protected void checkSubclass() {
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	public void removeAction(Action action) {
		// Removes one occurrence; an action not in the list is ignored.
		actions.remove(action);
	}

	/** Shows the menu of the actions at that display location. */
	void showMenu(Point location) {
		// A tab without actions shows no menu.
		if (actions.isEmpty()) {
			return;
		}
		// A new manager and menu are built at every show, so the current actions are always used.
		MenuManager manager = new MenuManager();
		for (Action a : actions) {
			manager.add(a);
		}
		Menu menu = manager.createContextMenu(getParent());
		menu.setLocation(location);
		menu.setVisible(true);
	}
}
