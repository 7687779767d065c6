/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIHttpChannel extends nsISupports {
	public static final nsID NS_IHTTPCHANNEL_IID = new nsID("9277fe09-f0cc-4cd9-bbce-581dd94b0260");

	public nsIHttpChannel(int address) {
		super(address);
	}

	public int GetNotificationCallbacks(int[] aCallbacks) {
		return call(3, aCallbacks);
	}

	public int GetLoadGroup(int[] aLoadGroup) {
		return call(4, aLoadGroup);
	}

	public int SetRequestHeader(int aHeader, int aValue, int aMerge) {
		return call(5, aHeader, aValue, aMerge);
	}
}
