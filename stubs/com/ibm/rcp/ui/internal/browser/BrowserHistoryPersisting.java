/* Stand-in for the client platform's com.ibm.rcp.ui.internal.browser.BrowserHistoryPersisting (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.internal.browser;

public class BrowserHistoryPersisting {

	public static void ClearHistoryData() {
	}
}
