package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.XPCOMObject;

/**
 * Any calls to this interface are delegated to the Factory class
 */
class FactorySupports extends XPCOMObject {

	/**
	 * The nsISupports vtable; each slot forwards to the shared Factory so both interfaces use one
	 * reference count.
	 */
	final Factory factory;
	
	FactorySupports(Factory factory, int[] vtable) {
		super(vtable);	
		this.factory = factory;
	}

	public int method0(int[] args) {
		// QueryInterface
		return factory.QueryInterface(args[0], args[1]);
	}

	public int method1(int[] args) {
		// AddRef
		return factory.AddRef();
	}

	public int method2(int[] args) {
		// Release
		return factory.Release();
	}

	
}
