/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIFactory extends nsISupports {
	public static final nsID NS_IFACTORY_IID = new nsID("00000001-0000-0000-c000-000000000046");

	public nsIFactory(int address) {
		super(address);
	}

	public int CreateInstance(int aOuter, nsID iid, int[] result) {
		return call(3, aOuter, iid, result);
	}

	public int LockFactory(int lock) {
		return call(4, lock);
	}
}
