/* Stand-in for the client platform's com.ibm.rcp.ui.internal.browser.BrowserView (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.internal.browser;

import java.util.Map;
public class BrowserView {

	public static Map getDefaultConfig() {
		return null;
	}
}
