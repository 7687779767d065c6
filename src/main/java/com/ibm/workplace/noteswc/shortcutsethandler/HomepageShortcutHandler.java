package com.ibm.workplace.noteswc.shortcutsethandler;

import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.shortcutset.IShortcutSetHandler;
import com.ibm.workplace.noteswc.LauncherItemProvider;

import org.eclipse.jface.action.IContributionItem;

/**
 * Shortcut handler for HomePage
 * This is just a simple class that switch to HomePage.
 */
public class HomepageShortcutHandler implements IShortcutSetHandler {

	/**
	 * This method is called by the shortcutmanager when this extension is asked for execution
	 */

	public void open(int launchMode, String shortcutId) {
		// Only a LauncherContributionItem can be launched; a null or other item is silently
		// ignored.
		IContributionItem homepageItem = LauncherItemProvider.getHomepageItem();
		if (homepageItem instanceof LauncherContributionItem) {
			((LauncherContributionItem) homepageItem).launch(launchMode);
		}
	}

}
