package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IStartup;

/**
 * The contact list (instant-messaging hub): its preferences and the actions that plug-ins add to
 * its tool bars, by id, so that they can be refreshed when their state changes.
 */
public class ImHub {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.imhub"; //$NON-NLS-1$

	private static final ImHub INSTANCE = new ImHub();

	/**
	 * There is one action per id. A later action with the same id replaces the earlier one.
	 */
	private final Map<String, IAction> toolbarActions = new HashMap<String, IAction>();

	private StatusCard statusCard;

	/** the status area's actions that plug-ins add (extension point statusActions), made once */
	private List<StatusChangeAction> statusActions;

	/** Makes the status area's actions with the program's start, so that they follow the log-ins from the first. */
	public static class Startup implements IStartup {
		public void earlyStartup() {
			getDefault().getStatusActions();
		}
	}

	/** The status area's tool bar actions, in the order of their contributions. */
	public synchronized List<StatusChangeAction> getStatusActions() {
		// The list is made once, on the first call. Later calls return the same list, not a copy.
		if (statusActions == null) {
			statusActions = new ArrayList<StatusChangeAction>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID + ".statusActions")) { //$NON-NLS-1$
				try {
					StatusChangeAction action = (StatusChangeAction) e.createExecutableExtension("class"); //$NON-NLS-1$
					action.setId(e.getAttribute("id")); //$NON-NLS-1$
					// Each action is made ready as a tool bar action before it becomes visible in
					// the list.
					action.init(StatusChangeAction.TYPE_TOOLBAR);
					statusActions.add(action);
				} catch (CoreException ex) {
					Logger.getLogger(ImHub.class.getName()).log(Level.WARNING, e.getAttribute("id"), ex); //$NON-NLS-1$
				}
			}
		}
		return statusActions;
	}

	public static ImHub getDefault() {
		return INSTANCE;
	}

	/** A contact-list preference ("showOnlineOnly", "sendEmailWhenClickOffline" ...), false when not set. */
	public boolean getPrefAsBoolean(String key) {
		// Null contexts mean the preference service's default lookup order.
		return Platform.getPreferencesService().getBoolean(PLUGIN_ID, key, false, null);
	}

	/** Called by a tool bar action when it is made, so that it can be refreshed by id. */
	public synchronized void addToolbarAction(IAction action) {
		// An action without an id cannot be refreshed, so it is not kept.
		if (action.getId() != null) {
			toolbarActions.put(action.getId(), action);
		}
	}

	/** Makes the tool bar re-read the enablement, text and image of the action of that id. */
	public void updateToolbarAction(String id) {
		IAction action;
		synchronized (this) {
			// Only the lookup is locked. The setters below run outside it, since they notify the
			// tool bar.
			action = toolbarActions.get(id);
		}
		if (action != null) {
			// Each value is written back from its getter, so the tool bar gets the state the
			// action gives now.
			action.setEnabled(action.isEnabled());
			action.setText(action.getText());
			action.setImageDescriptor(action.getImageDescriptor());
		}
	}

	/** The user's card of the open contact list, or null. */
	public synchronized StatusCard getStatusCard() {
		return statusCard;
	}

	public synchronized void setStatusCard(StatusCard card) {
		statusCard = card;
	}

	/** The same for the actions of the status area. */
	public void updateStatusToolbarAction(String id) {
		updateToolbarAction(id);
	}
}
