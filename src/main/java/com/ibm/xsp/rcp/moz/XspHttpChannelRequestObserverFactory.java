/*
 * Native nsIFactory that creates XspHttpChannelRequestObserver instances, identified by the
 * contract ID and class ID declared here. Like the observer, it exposes an nsISupports vtable and
 * an nsIFactory vtable that share one reference count, and it disposes both when that count
 * returns to zero. getAddress hands out the nsIFactory vtable.
 */
package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.XPCOM;
import com.ibm.rcp.dombrowser.internal.mozilla.XPCOMObject;
import com.ibm.rcp.dombrowser.internal.mozilla.nsID;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIFactory;
import com.ibm.rcp.dombrowser.internal.mozilla.nsISupports;

/**
 * Session Header Factory.
 *
 */
public class XspHttpChannelRequestObserverFactory {

	public static final String NS_XSPHTTPCHANNELREQUESTOBSERVER_CONTRACTID="@ibm.com/xsp/xsp-http-channel-request-observer;1"; //$NON-NLS-1$
	public static final nsID NS_XSPHTTPCHANNELREQUESTOBSERVER_CID = new nsID("a2112d6a-0e28-421f-b46a-25c0b308cbd8"); //$NON-NLS-1$
	
	XPCOMObject supports;
	XPCOMObject factory;
	int refCount = 0;
	
	public XspHttpChannelRequestObserverFactory() {
		createCOMInterfaces();
	}
	
	int AddRef() {
		refCount++;
		return refCount;
	}

	void createCOMInterfaces() {
		// 1) nsISupports
		supports = new XPCOMObject(new int[] {2, 0, 0}) {
			public int method0(int[] args) {return queryInterface(args[0], args[1]);}
			public int method1(int[] args) {return AddRef();}
			public int method2(int[] args) {return Release();}
		};
		
		// 2) nsIFactory
		factory = new XPCOMObject(new int[] {2, 0, 0, 3, 1}) {
			public int method0(int[] args) {return queryInterface(args[0], args[1]);}
			public int method1(int[] args) {return AddRef();}
			public int method2(int[] args) {return Release();}
			public int method3(int[] args) {return CreateInstance(args[0], args[1], args[2]);}
			public int method4(int[] args) {return LockFactory(args[0]);}
		};
	}
	
	void disposeCOMInterfaces() {
		if (supports != null) {
			supports.dispose();
			supports = null;
		}
		if (factory != null) {
			factory.dispose();
			factory = null;
		}
	}
	
	int getAddress() {
		return factory.getAddress();
	}
	
	int queryInterface(int riid, int ppvObject) {
		if (riid == 0 || ppvObject == 0)
			return XPCOM.NS_ERROR_NO_INTERFACE;
		nsID guid = new nsID();
		XPCOM.memmove(guid, riid, nsID.sizeof);
		if (guid.Equals(nsISupports.NS_ISUPPORTS_IID)) {
			XPCOM.memmove(ppvObject, new int[] {supports.getAddress()}, 4);
			AddRef();
			return XPCOM.NS_OK;
		}
		if (guid.Equals(nsIFactory.NS_IFACTORY_IID)) {
			XPCOM.memmove(ppvObject, new int[] {factory.getAddress()}, 4);
			AddRef();
			return XPCOM.NS_OK;
		}

		XPCOM.memmove(ppvObject, new int[1], 4);
		return XPCOM.NS_ERROR_NO_INTERFACE;
	}
	
	int Release() {
		refCount--;
		if (refCount == 0) {
			disposeCOMInterfaces();
		}
		return refCount;
	}

	
    /**
     * Ignores aOuter and the requested IID and writes the new observer's nsIObserver vtable
     * address into result. One AddRef first makes its count start at 1 for the caller. Returns 0,
     * the NS_OK value.
     */
    public int CreateInstance(int aOuter, int iid, int result) {
    	XspHttpChannelRequestObserver sessionHeader = new XspHttpChannelRequestObserver();
    	sessionHeader.AddRef();
    	XPCOM.memmove(result, new int[]{sessionHeader.getAddress()}, 4);
    	return 0;
    }
    
    /**
     * Locking is not tracked; each call reports success.
     */
    public int LockFactory(int lock) {
    	return 0;
    }
    
    
}
