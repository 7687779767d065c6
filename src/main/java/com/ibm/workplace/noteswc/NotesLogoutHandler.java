/*
 * Keeps a static list of Notes logout listeners and tells them when a logout is fired. The
 * listener that is the active workbench part is notified last. A Notes string fetched by id is
 * also cached for callers.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.noteswc.listeners.INotesLogoutListener;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class NotesLogoutHandler {

	// Holds the _logoutListeners to be notified when invoked to support
	// NotesLogoutListener
	static ListenerList _logoutListeners = null;

	public static void addNotesLogoutListener(INotesLogoutListener listener) {
		if (listener != null) {
			getLogoutListeners().add(listener);
		}
	}

	public static void removeNotesLogoutListener(INotesLogoutListener listener) {
		if (listener != null) {
			getLogoutListeners().remove(listener);
		}
	}

	/**
	 * Lazily created, listeners compared by equality. The creation is unsynchronized, so first use
	 * from several threads could build more than one list.
	 */
	static ListenerList getLogoutListeners() {
		if (_logoutListeners == null) {
			_logoutListeners = new ListenerList(ListenerList.EQUALITY);
		}
		return _logoutListeners;
	}

	/**
	 * Returns without notifying anyone when there are no listeners, no active window or no active
	 * page.
	 */
	static void fireNotesLoggedOut(boolean isLoggedOut) {
		IWorkbenchPart activePart = null;
		IWorkbenchPage activePage = null;
		IWorkbenchWindow activeWindow = null;
		boolean listenerCalled = false;

		Object[] listeners = getLogoutListeners().getListeners();
		if (listeners == null || (listeners != null && listeners.length <= 0))
			return;

		if ((listeners != null && listeners.length > 0)) {
			activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWindow == null)
				return;
			activePage = activeWindow.getActivePage();
			if (activePage == null)
				return;
			activePart = activePage.getActivePart();

			// Notify the active part last
			for (int i = 0; i < listeners.length; i++) {
				// Only a listener that is a ViewPart and the same object as the active part is
				// deferred; it is called once after the loop, and all other listeners are called
				// in list order.
				if (listeners[i] instanceof ViewPart) {
					if (activePart == listeners[i]) {
						listenerCalled = true;
						continue;
					}
				}
				((INotesLogoutListener) listeners[i])
						.handleNotesLogout(isLoggedOut);
			}
		}
		if (listenerCalled) {
			((INotesLogoutListener) activePart)
					.handleNotesLogout(isLoggedOut);
		}
	}

	static String _logoutStr = null;

	/**
	 * Fetched once and then cached; a null result is fetched again on the next call.
	 */
	public static String getNotesLogoutString() {
		if (_logoutStr == null)
			_logoutStr = NoteswcPluginUtil
					.getNotesString(34992);
		return _logoutStr;

	}
}
