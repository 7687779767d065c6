/* Stand-in for the client platform's com.ibm.rcp.ui.shortcutset.ShortcutManager (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.shortcutset;

/** The shortcut-set manager; shortcuts are disabled by the setting {@code com.ibm.rcp.ui.shortcutset.disabled=true}. */
public class ShortcutManager {

	private static final ShortcutManager INSTANCE = new ShortcutManager();

	public static ShortcutManager getInstance() {
		return INSTANCE;
	}

	public boolean isShortcutDisabled() {
		return Boolean.getBoolean("com.ibm.rcp.ui.shortcutset.disabled");
	}
}
