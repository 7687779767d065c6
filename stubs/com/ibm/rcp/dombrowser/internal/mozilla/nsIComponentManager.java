/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIComponentManager extends nsISupports {
	public static final nsID NS_ICOMPONENTMANAGER_IID = new nsID("0a4fe5c2-7e1c-4bd7-9b4a-3b2e4b5c5a01");

	public nsIComponentManager(int address) {
		super(address);
	}

	public int CreateInstanceByContractID(byte[] aContractID, int aDelegate, nsID aIID, int[] result) {
		return call(3, aContractID, aDelegate, aIID, result);
	}
}
