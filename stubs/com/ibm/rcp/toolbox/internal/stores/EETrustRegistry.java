/* Stand-in for the client platform's com.ibm.rcp.toolbox.internal.stores.EETrustRegistry (outside code that cannot be had): called members only. */
package com.ibm.rcp.toolbox.internal.stores;

/**
 * The sites whose embedded experiences may render: the comma-separated URL prefixes of the setting
 * {@code com.ibm.rcp.toolbox.eeTrustedSites} (a trailing '*' is allowed); none by default.
 */
public class EETrustRegistry {

	private static final EETrustRegistry INSTANCE = new EETrustRegistry();

	public static EETrustRegistry getInstance() {
		return INSTANCE;
	}

	public boolean allowEERender(String url) {
		for (String site : System.getProperty("com.ibm.rcp.toolbox.eeTrustedSites", "").split(",")) {
			site = site.trim();
			if (site.endsWith("*")) {
				site = site.substring(0, site.length() - 1);
			}
			if (!site.isEmpty() && url.startsWith(site)) {
				return true;
			}
		}
		return false;
	}
}
