/* Stand-in for the client platform's com.ibm.rcp.ui.browser.BrowserFactory (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.browser;

import java.util.HashMap;
import java.util.Map;
public class BrowserFactory {

	/** Each browser's configuration by its id, kept while the browser lives. */
	private static final Map<String, Map> maps = new HashMap<String, Map>();

	public static void setBrowserConfigMap(String p0, Map p1) {
		maps.put(p0, p1);
	}

	public static Map getBrowserConfigMap(String p0) {
		return maps.get(p0);
	}

	/** Forgets the configuration of a browser disposed of. */
	static void removeBrowserConfigMap(Map configuration) {
		maps.values().removeIf(m -> m == configuration);
	}

}
