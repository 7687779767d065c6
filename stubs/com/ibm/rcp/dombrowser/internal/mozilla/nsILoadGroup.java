/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsILoadGroup extends nsISupports {
	public static final nsID NS_ILOADGROUP_IID = new nsID("3de0a31c-feaf-400f-9f1e-4ef71f8b20cc");

	public nsILoadGroup(int address) {
		super(address);
	}

	public int GetNotificationCallbacks(int[] aCallbacks) {
		return call(3, aCallbacks);
	}
}
