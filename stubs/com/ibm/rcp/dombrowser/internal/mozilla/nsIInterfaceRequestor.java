/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIInterfaceRequestor extends nsISupports {
	public static final nsID NS_IINTERFACEREQUESTOR_IID = new nsID("033a1470-8b2a-11d3-af88-00a024ffc08c");

	public nsIInterfaceRequestor(int address) {
		super(address);
	}

	public int GetInterface(nsID uuid, int[] result) {
		return call(3, uuid, result);
	}
}
