/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

public class nsIComponentRegistrar extends nsISupports {
	public static final nsID NS_ICOMPONENTREGISTRAR_IID = new nsID("2417cbfe-65ad-48a6-b4b6-eb84db174392");

	public nsIComponentRegistrar(int address) {
		super(address);
	}

	public int RegisterFactory(nsID aClass, byte[] aClassName, byte[] aContractID, int aFactory) {
		return call(4, aClass, aClassName, aContractID, aFactory);
	}
}
