package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.XPCOMObject;

/**
 * Any calls to this interface are delegated to the Factory class
 */
class FactoryInterface extends XPCOMObject {
	/**
	 * The nsIFactory vtable; slots 0-2 repeat nsISupports, and slots 3-4 are CreateInstance and
	 * LockFactory.
	 */
	final Factory factory;
	
	FactoryInterface(Factory factory, int[] vtable) {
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

	public int method3(int[] args) {
		// CreateInstance
		return factory.CreateInstance(args[0], args[1], args[2]);
	}
	
	public int method4(int[] args) {
		// LockFactory
		return factory.LockFactory(args[0]);
	}

}
