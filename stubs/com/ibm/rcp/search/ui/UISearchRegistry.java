/* Stand-in for the client platform's search framework (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;

/** The search engines' actions, by engine class name. */
public class UISearchRegistry {
	private static final UISearchRegistry INSTANCE = new UISearchRegistry();
	private final Map<String, IAction> actions = new HashMap<String, IAction>();

	public static UISearchRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized void register(String engine, IAction action) {
		actions.put(engine, action);
	}

	public synchronized IAction getAction(String engine) {
		return actions.get(engine);
	}
}
