/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A Java object callable through an interface pointer: it takes an address in XPCOM's memory, and
 * a call of slot n goes to method&lt;n&gt;. argCounts gives the number of arguments of each slot.
 */
public class XPCOMObject {
	private static final ConcurrentHashMap<Integer, XPCOMObject> objects = new ConcurrentHashMap<Integer, XPCOMObject>();
	private final int[] argCounts;
	private int address;

	public XPCOMObject(int[] argCounts) {
		this.argCounts = argCounts;
		address = XPCOM.malloc(4 * argCounts.length);
		objects.put(address, this);
	}

	static XPCOMObject at(int address) {
		return objects.get(address);
	}

	public int getAddress() {
		return address;
	}

	public void dispose() {
		if (address != 0) {
			objects.remove(address);
			XPCOM.free(address);
			address = 0;
		}
	}

	int call(int index, int[] args) {
		if (index < 0 || index >= argCounts.length)
			return XPCOM.NS_ERROR_NOT_IMPLEMENTED;
		int[] a = java.util.Arrays.copyOf(args, Math.max(args.length, argCounts[index]));
		switch (index) {
		case 0: return method0(a);
		case 1: return method1(a);
		case 2: return method2(a);
		case 3: return method3(a);
		case 4: return method4(a);
		case 5: return method5(a);
		case 6: return method6(a);
		default: return XPCOM.NS_ERROR_NOT_IMPLEMENTED;
		}
	}

	public int method0(int[] args) { return XPCOM.NS_ERROR_NOT_IMPLEMENTED; }
	public int method1(int[] args) { return XPCOM.NS_ERROR_NOT_IMPLEMENTED; }
	public int method2(int[] args) { return XPCOM.NS_ERROR_NOT_IMPLEMENTED; }
	public int method3(int[] args) { return XPCOM.NS_ERROR_NOT_IMPLEMENTED; }
	public int method4(int[] args) { return XPCOM.NS_ERROR_NOT_IMPLEMENTED; }
	public int method5(int[] args) { return XPCOM.NS_ERROR_NOT_IMPLEMENTED; }
	public int method6(int[] args) { return XPCOM.NS_ERROR_NOT_IMPLEMENTED; }
}
