/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIServiceManager extends nsISupports {
	public static final nsID NS_ISERVICEMANAGER_IID = new nsID("8bb35ed9-e332-462d-9155-4a002ab5c958");

	public nsIServiceManager(int address) {
		super(address);
	}

	public int GetServiceByContractID(byte[] aContractID, nsID aIID, int[] result) {
		return call(3, aContractID, aIID, result);
	}
}
