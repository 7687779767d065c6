/* Stand-in for the client platform's launcher and window switcher (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbenchWindow;

/** The launcher menu: its items, the command handlers of item kinds, and the launch listeners. */
public class LauncherManager {
	private static final LauncherManager INSTANCE = new LauncherManager();

	private final List<IContributionItem> items = new ArrayList<IContributionItem>();
	private final Map<String, IHandler> handlers = new HashMap<String, IHandler>();
	private final List<ILauncherListener> listeners = new CopyOnWriteArrayList<ILauncherListener>();

	public static LauncherManager getInstance() {
		return INSTANCE;
	}

	public static LauncherManager getInstance(IWorkbenchWindow window) {
		return INSTANCE;
	}

	/** Registers the handler of the command that launches items of the given kind. */
	public synchronized void setCommandHandler(String itemKind, String name, String description, IHandler handler) {
		handlers.put(itemKind, handler);
	}

	public synchronized IHandler getCommandHandler(String itemKind) {
		return handlers.get(itemKind);
	}

	public synchronized IContributionItem find(String id) {
		for (IContributionItem i : items)
			if (id != null && id.equals(i.getId()))
				return i;
		return null;
	}

	public synchronized void appendToGroup(String group, IContributionItem item) {
		items.add(item);
	}

	public void addLauncherListener(ILauncherListener l) {
		listeners.add(l);
	}

	public void removeLauncherListener(ILauncherListener l) {
		listeners.remove(l);
	}

	void fire(LauncherEvent e, boolean newWindow) {
		for (ILauncherListener l : listeners) {
			if (newWindow)
				l.preLaunchItemInNewWindow(e);
			else
				l.preLaunchItem(e);
		}
		if (!e.doIt)
			return;
		for (ILauncherListener l : listeners) {
			if (newWindow)
				l.postLaunchItemInNewWindow(e);
			else
				l.postLaunchItem(e);
		}
	}
}
