package com.ibm.collaboration.realtime.chatwindow;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * The chat windows of the client: the open windows (by place) and the chat preferences.
 */
public class ImChatPlugin {

	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.chatwindow"; //$NON-NLS-1$

	/**
	 * One instance, created when the class loads.
	 */
	private static final ImChatPlugin INSTANCE = new ImChatPlugin();

	/**
	 * Guarded by its own lock; readers get copies from openWindows.
	 */
	private final List<ImChatWindowHandler> windows = new ArrayList<ImChatWindowHandler>();

	public static ImChatPlugin getDefault() {
		return INSTANCE;
	}

	/** Called by a chat window when it opens (and with open false when it closes). */
	public void chatWindowOpened(ImChatWindowHandler window, boolean open) {
		synchronized (windows) {
			if (open) {
				windows.add(window);
			} else {
				windows.remove(window);
			}
		}
	}

	/** @return the open chat window of the place, or null */
	public static ImChatWindowHandler getChatWindowFromPlaceID(String placeId) {
		if (placeId == null) {
			return null;
		}
		// The first open window whose place matches.
		for (ImChatWindowHandler w : INSTANCE.openWindows()) {
			if (placeId.equals(w.getPlaceID())) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Refreshes the tool bars of the open chat windows after a policy change.
	 * 
	 * @param policyKeys the changed policies (null: all)
	 * @param enabled whether the policies were switched on
	 */
	public void updateChatWindowToolBars(String[] policyKeys, boolean enabled) {
		// Each window moves its update to the display thread itself.
		for (ImChatWindowHandler w : openWindows()) {
			w.updateToolBars();
		}
	}

	/** A chat preference as an integer ("timeformat": 12 or 24 hours). */
	public int getPrefAsInt(String key) {
		// Unset values default to 12 for "timeformat" and 0 for other keys.
		return Platform.getPreferencesService().getInt(PLUGIN_ID, key, "timeformat".equals(key) ? 12 : 0, null); //$NON-NLS-1$
	}

	List<ImChatWindowHandler> openWindows() {
		synchronized (windows) {
			// A copy, so callers iterate without the lock while windows open or close.
			return new ArrayList<ImChatWindowHandler>(windows);
		}
	}
}
