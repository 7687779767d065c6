package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The people part of the client: the person and group actions that plug-ins contribute through
 * the extension points {@code com.ibm.collaboration.realtime.people.personActions} and
 * {@code ...groupActions} (elements with an id and a class), made once and shared by id.
 */
public class PeoplePlugin {

	public static final String PERSON_ACTIONS = "com.ibm.collaboration.realtime.people.personActions"; //$NON-NLS-1$
	public static final String GROUP_ACTIONS = "com.ibm.collaboration.realtime.people.groupActions"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(PeoplePlugin.class.getName());
	private static final PeoplePlugin INSTANCE = new PeoplePlugin();

	/**
	 * Keyed by extension point and id, guarded by this. It holds null for an id that no plug-in
	 * contributes or whose class failed, so the registry is searched once per key until restart.
	 */
	private final Map<String, Object> actions = new HashMap<String, Object>();

	public static PeoplePlugin getDefault() {
		return INSTANCE;
	}

	/** @return the person action of that id, or null when no plug-in contributes it */
	public PersonAction getPersonAction(String id) {
		Object a = getAction(PERSON_ACTIONS, id);
		// An object of another class registered under that id counts as absent.
		return a instanceof PersonAction ? (PersonAction) a : null;
	}

	/** @return the group action of that id, or null when no plug-in contributes it */
	public GroupAction getGroupAction(String id) {
		Object a = getAction(GROUP_ACTIONS, id);
		return a instanceof GroupAction ? (GroupAction) a : null;
	}

	private synchronized Object getAction(String point, String id) {
		// The point is part of the key, so a person action and a group action may share an id.
		String key = point + '/' + id;
		// containsKey rather than a null check on get, so that cached misses are not searched for
		// again.
		if (actions.containsKey(key)) {
			return actions.get(key);
		}
		// With no running registry the miss is cached as null as well.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		Object action = null;
		if (registry != null) {
			for (IConfigurationElement e : registry.getConfigurationElementsFor(point)) {
				if (id.equals(e.getAttribute("id"))) { //$NON-NLS-1$
					try {
						action = e.createExecutableExtension("class"); //$NON-NLS-1$
					} catch (CoreException ex) {
						logger.log(Level.WARNING, "Cannot create action " + id, ex); //$NON-NLS-1$
					}
					// Only the first element with a matching id counts. A creation failure is not
					// retried with later elements.
					break;
				}
			}
		}
		// One action object per key, shared by every caller; setPersons or setGroups on it affects
		// all of them.
		actions.put(key, action);
		return action;
	}
}
