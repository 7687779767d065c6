package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.XPCOM;
import com.ibm.rcp.dombrowser.internal.mozilla.XPCOMObject;
import com.ibm.rcp.dombrowser.internal.mozilla.nsID;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIFactory;
import com.ibm.rcp.dombrowser.internal.mozilla.nsISupports;

/**
 * Class that wraps a new instance of the provided Class. This only supports a
 * COM class that contains the original implementation of a COM class.
 */
final class Factory
{
	private Class clazz;
	private XPCOMObject supports;
	private XPCOMObject factory;
	private nsISupports original;

	/**
	 * Starts at zero; the first QueryInterface or AddRef takes it to 1, and Release disposes the
	 * interfaces at 0.
	 */
	private int refCount = 0;

	Factory(Class clazz, nsISupports original)
	{
		// create a fully functional COM interface to handle this factory
		createCOMInterfaces();

		this.clazz = clazz;
		this.original = original;
	}

	int getAddress()
	{
		return factory.getAddress();
	}

	int AddRef()
	{
		refCount++;
		return refCount;
	}

	// ---------------------------------------------------------------------
	// nsISupports Methods
	// ---------------------------------------------------------------------

	/**
	 * Standard QueryInterface method implementation
	 */
	final int QueryInterface(int riid, int ppvObject)
	{
		if (riid == 0 || ppvObject == 0)
			return XPCOM.NS_ERROR_NO_INTERFACE;
		
		nsID guid = new nsID();
		// An IID is 16 bytes, which is why 16 bytes are copied from riid.
		XPCOM.memmove(guid, riid, 16);

		// test the nsISupports IID first
		if (guid.Equals(nsISupports.NS_ISUPPORTS_IID)) {
			// Pointers are written as 4-byte ints, so this code assumes a 32-bit address space.
			XPCOM.memmove(ppvObject, new int[] { supports.getAddress() }, 4);
			AddRef();
			return XPCOM.NS_OK;
		}

		// followed by the nsIFactory IID
		if (guid.Equals(nsIFactory.NS_IFACTORY_IID)) {
			XPCOM.memmove(ppvObject, new int[] { factory.getAddress() }, 4);
			AddRef();
			return XPCOM.NS_OK;
		}

		// no other interface is supported
		XPCOM.memmove(ppvObject, new int[1], 4);
		return XPCOM.NS_ERROR_NO_INTERFACE;
	}

	int Release()
	{
		// Release this factory. When the refCount reaches zero, the COM
		// interfaces are disposed
		refCount--;
		if (refCount == 0)
			disposeCOMInterfaces();
		return refCount;
	}

	private void disposeCOMInterfaces()
	{
		if (supports != null) {
			supports.dispose();
			supports = null;
		}
		if (factory != null) {
			factory.dispose();
			factory = null;
		}
		if (original != null) {
			original.Release();
			original = null;
		}
	}

	private void createCOMInterfaces()
	{
		// create interface that handles nsISupports vtable
		// We will delegate all calls to this class
		supports = new FactorySupports(this, new int[] { 2, 0, 0 });

		// create interface that handles nsIFactory vtable
		factory = new FactoryInterface(this, new int[] { 2, 0, 0, 3, 1 });
	}
	
	// ---------------------------------------------------------------------
	// nsIFactory Methods
	// ---------------------------------------------------------------------
	
	/**
	 * Create a new instance of the provided class.
	 */
	final int CreateInstance(int pUnkOuter, int riid, int ppvObject)
	{
		// test if parameters are valid
		if ((riid == 0) || (ppvObject == 0))
			return XPCOM.NS_ERROR_NO_INTERFACE;

		int rv = XPCOM.NS_ERROR_NO_INTERFACE;

		nsID guid = new nsID();
		XPCOM.memmove(guid, riid, 16);

		// setup return value
		XPCOM.memmove(ppvObject, new int[1], 4);

		try {

			// We use reflection to create a new instance of the provided
			// class.
			// If the instantiation fails we catch and absorb the exceptions
			FactoryMember member = (FactoryMember) clazz.newInstance();

			// provide a reference to the doctored Mozilla implementation.
			member.setOriginal(original);

			// inject the initial reference
			member.AddRef();
			// Takes one reference for the duration of QueryInterface, then drops it; if
			// QueryInterface fails, the member ends at zero and is released.
			rv = member.QueryInterface(riid, ppvObject);

			// release our reference. If the operation fails, the member will be
			// released
			member.Release();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (ClassCastException e) {
		}
		return rv;
	}

	final int LockFactory(int lock)
	{
		// Exclusive server locking not implemented, just return
		return XPCOM.NS_OK;
	}
}
