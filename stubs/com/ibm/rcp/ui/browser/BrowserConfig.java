/* Stand-in for the client platform's embedded-browser configuration (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

/** The settings of one embedded browser. */
public class BrowserConfig {

	private String homeURL;

	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}
}
