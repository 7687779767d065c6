/* Stand-in for the client platform's com.ibm.rcp.dombrowser.browser.XulrunnerNativePreLoad (outside code that cannot be had): called members only. */
package com.ibm.rcp.dombrowser.browser;

public class XulrunnerNativePreLoad {

	public static void load() {
	}
}
