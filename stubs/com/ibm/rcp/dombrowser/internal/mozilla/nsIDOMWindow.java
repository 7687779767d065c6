/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIDOMWindow extends nsISupports {
	public static final nsID NS_IDOMWINDOW_IID = new nsID("a6cf906b-15b3-11d2-932e-00805f8add32");

	public nsIDOMWindow(int address) {
		super(address);
	}

	public int GetParent(int[] aParent) {
		return call(3, aParent);
	}
}
