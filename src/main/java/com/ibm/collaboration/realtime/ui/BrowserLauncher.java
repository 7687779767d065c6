package com.ibm.collaboration.realtime.ui;

/**
 * Opens a url or file in the desktop's web browser (Linux), through the client platform's
 * external-browser launcher.
 */
public class BrowserLauncher {

	public void launch(String url) {
		// The url is passed to the platform launcher as given; nothing is checked here.
		com.ibm.rcp.ui.browser.launcher.BrowserLauncher.getLauncher().launchURLasExternal(url);
	}
}
