/* Stand-in for the client platform's com.ibm.rcp.ui.browser.BrowserFactory (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

import java.util.Map;
public class BrowserFactory {

	public static void setBrowserConfigMap(String p0, Map p1) {
	}

	public static Map getBrowserConfigMap(String p0) {
		return null;
	}

}
