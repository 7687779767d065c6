/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIObserver extends nsISupports {
	public static final nsID NS_IOBSERVER_IID = new nsID("3ba2b3aa-2eef-4ecf-9b84-4ed1d2b3b7b3");

	public nsIObserver(int address) {
		super(address);
	}

	public int Observe(int aSubject, byte[] aTopic, int aData) {
		return call(3, aSubject, aTopic, aData);
	}
}
