/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsICacheService extends nsISupports {
	public static final nsID NS_ICACHESERVICE_IID = new nsID("98dd0187-aad4-4cab-82c5-1adddef3629d");

	public nsICacheService(int address) {
		super(address);
	}

	public int EvictEntries(int storagePolicy) {
		return call(3, storagePolicy);
	}
}
