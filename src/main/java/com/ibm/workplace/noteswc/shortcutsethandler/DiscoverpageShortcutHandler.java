package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.shortcutset.IShortcutSetHandler;
import com.ibm.workplace.noteswc.LauncherItemProvider;

import org.eclipse.jface.action.IContributionItem;

/**
 * Shortcut handler for discoverpage
 * This is just a simple class that switch to discoverpage page.
 */
public class DiscoverpageShortcutHandler implements IShortcutSetHandler {

	/**
	 * This method is called by the shortcutmanager when this extension is asked for execution
	 */

	public void open(int launchMode, String shortcutId) {
		// The launch happens only when the provider returns a LauncherContributionItem; otherwise,
		// including null, nothing happens.
		IContributionItem discoverPage = LauncherItemProvider.getGettingStartItem();
		if (discoverPage instanceof LauncherContributionItem) {
			((LauncherContributionItem) discoverPage).launch(launchMode);
		}
	}

}
