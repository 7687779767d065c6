/* Stand-in for the client platform's com.ibm.rcp.ui.shortcutset.ShortcutManager (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.shortcutset;

public class ShortcutManager {

	public static ShortcutManager getInstance() {
		return null;
	}

	public boolean isShortcutDisabled() {
		return false;
	}
}
