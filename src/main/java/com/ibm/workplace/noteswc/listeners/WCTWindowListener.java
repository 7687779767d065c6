package com.ibm.workplace.noteswc.listeners;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class ensures that all our listeners based off the IWorkbenchWindowListener are connected
 * together to a central repository which holds our interest lists against windows.
 * 
 */
public class WCTWindowListener implements IWindowListener {

	// Declarations
	private static WCTWindowListener s_singleton = null;

	/**
	 * Maps each window to its list of IWindowEventHandler; a Hashtable, so null keys and values
	 * are rejected.
	 */
	private Map _windowsList = null;

	private WCTWindowListener() {
	}

	/**
	 * Instances of this form a singleton.
	 * 
	 * @return Shared instance
	 */
	public synchronized static WCTWindowListener getInstance() {
		// Creation and workbench registration happen together under the class lock, so the
		// listener is added only once.
		if (s_singleton == null) {
			s_singleton = new WCTWindowListener();
			PlatformUI.getWorkbench().addWindowListener((IWindowListener) s_singleton);
		}
		return s_singleton;
	}

	/**
	 * Lazily creates, and returns a reference to the instance's map. This is restricted to accesses
	 * through internal methods where we want the instance variable populated (that is for all
	 * external entrypoints)
	 * 
	 */
	private Map getWindows() {
		// Recreated on demand after windowClosed has set it to null.
		if (_windowsList == null)
			_windowsList = new Hashtable(2);
		return _windowsList;
	}

	/**
	 * Registers the handler for events of the given window.
	 * 
	 */
	public synchronized void registerForWindowEvents(IWorkbenchWindow window,
			IWindowEventHandler handler) {
		// Null window or handler is ignored silently.
		if (window == null || handler == null)
			return;
		List hents = null;
		if (getWindows().containsKey(window)) {
			hents = (List) getWindows().get(window);
		} else {
			hents = new ArrayList(1);
		}
		// A handler is stored at most once per window; re-registering is a no-op.
		if (hents != null && !hents.contains(handler)) {
			hents.add(handler);
			getWindows().put(window, hents);
		}
	}

	public synchronized void unRegisterForWindowEvents(IWorkbenchWindow window,
			IWindowEventHandler handler) {
		if (window == null || handler == null)
			return;
		List hents = null;
		if (getWindows().containsKey(window)) {
			hents = (List) getWindows().get(window);
			// The window entry stays even when its list becomes empty; only windowClosed removes
			// it.
			if (hents != null && hents.contains(handler)) {
				hents.remove(handler);
			}
		}
	}

	// ======== INTERFACE METHODS ===============

	public void windowActivated(IWorkbenchWindow window) {
		// Not synchronized, so registration from another thread while these loops run is not
		// guarded.
		if (!getWindows().containsKey(window))
			return;
		List hents = (List) getWindows().get(window);
		for (int indx = 0; indx < hents.size(); indx++) {
			((IWindowEventHandler) hents.get(indx)).handleWindowActivated(window);
		}
	}

	public void windowDeactivated(IWorkbenchWindow window) {
		if (!getWindows().containsKey(window))
			return;
		List hents = (List) getWindows().get(window);
		for (int indx = 0; indx < hents.size(); indx++) {
			((IWindowEventHandler) hents.get(indx)).handleWindowDeactivated(window);
		}
	}

	/**
	 * windowClosed(window) - listens for windowClosing events and removes any resourceholders if
	 * the list is empty.
	 * 
	 */
	public void windowClosed(IWorkbenchWindow window) {
		// Closing a window drops all its handlers.
		if (getWindows().containsKey(window))
			getWindows().remove(window);
		// Once the last window is gone the map is released, the workbench listener removed and
		// s_singleton cleared, so getInstance creates and adds a new listener.
		if (_windowsList.isEmpty()) {
			_windowsList.clear();
			_windowsList = null;
			PlatformUI.getWorkbench().removeWindowListener((IWindowListener) s_singleton);
			synchronized (WCTWindowListener.class) {
				if (s_singleton == this)
					s_singleton = null;
			}
		}
	}

	public void windowOpened(IWorkbenchWindow window) {
	}

}
