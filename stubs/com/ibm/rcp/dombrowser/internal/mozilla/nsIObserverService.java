/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIObserverService extends nsISupports {
	public static final nsID NS_IOBSERVERSERVICE_IID = new nsID("7b1bd9b8-fd14-4f0a-9b8e-3a59ba0f5f15");

	public nsIObserverService(int address) {
		super(address);
	}

	public int AddObserver(int anObserver, byte[] aTopic, int ownsWeak) {
		return call(3, anObserver, aTopic, ownsWeak);
	}

	public int RemoveObserver(int anObserver, byte[] aTopic) {
		return call(4, anObserver, aTopic);
	}

	public int NotifyObservers(int aSubject, byte[] aTopic, int aData) {
		return call(5, aSubject, aTopic, aData);
	}
}
