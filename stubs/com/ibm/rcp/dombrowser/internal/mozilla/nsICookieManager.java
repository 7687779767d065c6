/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsICookieManager extends nsISupports {
	public static final nsID NS_ICOOKIEMANAGER_IID = new nsID("aaab6710-0f2c-11d5-a53b-0010a401eb10");

	public nsICookieManager(int address) {
		super(address);
	}

	public int RemoveAll() {
		return call(3);
	}
}
