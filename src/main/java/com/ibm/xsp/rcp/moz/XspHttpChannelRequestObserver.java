/*
 * Gives the embedded browser a native nsIObserver that, for each HTTP request it is notified of,
 * finds the top-level DOM window behind the channel. When that window belongs to a known browser
 * wrapper, it adds an X_SID request header built from the wrapper's session and conversation IDs.
 * Two vtables, one for nsISupports and one for nsIObserver, share a single reference count.
 * queryInterface hands out either one, and both are disposed together when the count drops back to
 * zero. Observe is where the work happens, and it returns 0 on every path.
 */
package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.XPCOM;
import com.ibm.rcp.dombrowser.internal.mozilla.XPCOMObject;
import com.ibm.rcp.dombrowser.internal.mozilla.nsEmbedCString;
import com.ibm.rcp.dombrowser.internal.mozilla.nsID;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIDOMWindow;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIHttpChannel;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIInterfaceRequestor;
import com.ibm.rcp.dombrowser.internal.mozilla.nsILoadGroup;
import com.ibm.rcp.dombrowser.internal.mozilla.nsIObserver;
import com.ibm.rcp.dombrowser.internal.mozilla.nsISupports;
import com.ibm.rcp.dombrowser.support.NativeBrowser;
import com.ibm.xsp.rcp.XspBrowserWrapper;
import com.ibm.xsp.rcp.util.RcpUtil;

/**
 * Http Channel Request Observer.
 * 
 */
public class XspHttpChannelRequestObserver {
	/**
	 * Topic under which Mozilla notifies observers just before a request is sent, while its
	 * headers can still be changed.
	 */
	public static final String HTTP_ON_MODIFY_REQUEST = "http-on-modify-request"; //$NON-NLS-1$

	XPCOMObject _supports;
	XPCOMObject _observer;
	/**
	 * Shared by both vtables and starts at 0, so whoever creates the object must AddRef it once
	 * before handing it out, as the factory does.
	 */
	int _refCount = 0;

	public XspHttpChannelRequestObserver() {
		createCOMInterfaces();
	}

	int AddRef() {
		_refCount++;
		return _refCount;
	}

	void createCOMInterfaces() {
		// 1) nsISupports
		_supports = new XPCOMObject(new int[] { 2, 0, 0 }) {
			public int method0(int[] args) {
				return queryInterface(args[0], args[1]);
			}

			public int method1(int[] args) {
				return AddRef();
			}

			public int method2(int[] args) {
				return Release();
			}
		};

		// 2) nsIObserver
		_observer = new XPCOMObject(new int[] { 2, 0, 0, 3 }) {
			public int method0(int[] args) {
				return queryInterface(args[0], args[1]);
			}

			public int method1(int[] args) {
				return AddRef();
			}

			public int method2(int[] args) {
				return Release();
			}

			public int method3(int[] args) {
				return Observe(args[0], args[1], args[2]);
			}
		};

	}

	void disposeCOMInterfaces() {
		if (_supports != null) {
			_supports.dispose();
			_supports = null;
		}
		if (_observer != null) {
			_observer.dispose();
			_observer = null;
		}
	}

	/**
	 * The nsIObserver vtable address, which the factory writes out as the created instance.
	 */
	int getAddress() {
		return _observer.getAddress();
	}

	/**
	 * Copies the requested IID out of native memory and compares it with the two supported IIDs.
	 * On a match it writes that vtable's pointer into ppvObject and calls AddRef; any other IID
	 * gets a null pointer and NS_ERROR_NO_INTERFACE. Pointers are copied as 4 bytes, so addresses
	 * are handled as 32-bit ints throughout.
	 */
	int queryInterface(int riid, int ppvObject) {
		if (riid == 0 || ppvObject == 0) {
			return XPCOM.NS_ERROR_NO_INTERFACE;
		}
		nsID guid = new nsID();
		XPCOM.memmove(guid, riid, nsID.sizeof);
		if (guid.Equals(nsISupports.NS_ISUPPORTS_IID)) {
			XPCOM.memmove(ppvObject, new int[]{_supports.getAddress()}, 4);
			AddRef();
			return XPCOM.NS_OK;
		}
		if (guid.Equals(nsIObserver.NS_IOBSERVER_IID)) {
			XPCOM.memmove(ppvObject, new int[]{_observer.getAddress()}, 4);
			AddRef();
			return XPCOM.NS_OK;
		}

		XPCOM.memmove(ppvObject, new int[1], 4);
		return XPCOM.NS_ERROR_NO_INTERFACE;
	}

	/**
	 * Disposing both vtables at zero frees the native memory the browser calls into, so the object
	 * must not be used after that.
	 */
	int Release() {
		_refCount--;
		if (_refCount == 0) {
			disposeCOMInterfaces();
		}
		return _refCount;
	}

	/**
	 * Returns the address of the outermost DOM window reachable from a callbacks object, or 0 if
	 * it offers no interface requestor or no window.
	 */
	private static int getBrowserWindow(nsISupports uri) {
		int[] ppResult = new int[1];
		int oldWindow = 0;
		
		uri.QueryInterface(nsIInterfaceRequestor.NS_IINTERFACEREQUESTOR_IID, ppResult);
		if (ppResult[0] == 0) {
			return 0;
		}
		nsIInterfaceRequestor requestor = new nsIInterfaceRequestor(ppResult[0]);
		ppResult[0] = 0;
		requestor.GetInterface(nsIDOMWindow.NS_IDOMWINDOW_IID, ppResult);
		requestor.Release();
		if (ppResult[0] == 0) {
			return 0;
		}

		oldWindow = ppResult[0];
		// Walks up the frame chain; a top-level window reports itself as its own parent, which
		// ends the loop. For a frame F inside top window T, the first pass keeps F and gets T, and
		// the second keeps T and gets T again, so T is returned.
		while (ppResult[0] != 0) {
			oldWindow = ppResult[0];
			nsIDOMWindow xulwindow = new nsIDOMWindow(ppResult[0]);
			ppResult[0] = 0;
			xulwindow.GetParent(ppResult);
			xulwindow.Release();
			if (ppResult[0] == oldWindow) {
				//we have got the top frame window.
				xulwindow.Release();
				break;
			}
		}

		return oldWindow;
	}

	public int Observe(int aSubject, int aTopic, int aData) {
		int window = 0;

		nsIHttpChannel channel = new nsIHttpChannel(aSubject);
		if (channel == null) {
			return 0;
		}

		int[] uriInterface = new int[1];
		
		// The channel's own notification callbacks are tried first; the load group's callbacks are
		// only a fallback when they yield no window.
		channel.GetNotificationCallbacks(uriInterface);
		if (uriInterface != null && uriInterface[0] != 0) {
			nsISupports uri = new nsISupports(uriInterface[0]);
			window = getBrowserWindow(uri);
			uri.Release();
		}
		
		if (window == 0) {
			channel.GetLoadGroup(uriInterface);
			if (uriInterface != null && uriInterface[0] != 0) {
				nsISupports loadGroup = new nsISupports(uriInterface[0]);
				// Reuses uriInterface as the out-parameter, so after this call it holds the load
				// group's nsILoadGroup pointer or 0.
				loadGroup.QueryInterface(nsILoadGroup.NS_ILOADGROUP_IID, uriInterface);
				loadGroup.Release();
				
				if (uriInterface != null && uriInterface[0] != 0) {
					nsILoadGroup xulloadGroup = new nsILoadGroup(uriInterface[0]);
					uriInterface[0] = 0;
					xulloadGroup.GetNotificationCallbacks(uriInterface);
					xulloadGroup.Release();
				}

				if (uriInterface != null && uriInterface[0] != 0) {
					nsISupports uri = new nsISupports(uriInterface[0]);
					window = getBrowserWindow(uri);
					uri.Release();
				}
			}
		}

		if (window == 0) {
			return 0;
		}

		// Requests from windows that no wrapper claims pass through without the header.
		XspBrowserWrapper _xspWrapper = XspXulRunnerBrowser.getBrowserWrapperFromWindow(window);

		if (_xspWrapper != null) {
			/*
			 * set the headers
			 */
			setRequestHeader(channel, "X_SID", RcpUtil.encodeSessionConversationIDs(
				_xspWrapper.getSessionId(), 
				_xspWrapper.getConversationId()));
		}
		return 0;
	}

	/**
	 * Null or empty names and values are skipped. The third argument 0 is the merge flag, so an
	 * existing header of the same name is replaced rather than appended to. Both native strings
	 * are disposed before the result is checked, so they are freed even when the call fails.
	 */
	private void setRequestHeader(nsIHttpChannel channel, String header, String val) {
		if (header == null || val == null || header.length() <= 0 || val.length() <= 0) {
			return;
		}
		nsEmbedCString key = new nsEmbedCString(header);
		nsEmbedCString value = new nsEmbedCString(val);
		int rc = channel.SetRequestHeader(key.getAddress(), value.getAddress(), 0);
		key.dispose();
		value.dispose();
		if (rc != XPCOM.NS_OK) {
			NativeBrowser.error(rc);
		}
	}
}
