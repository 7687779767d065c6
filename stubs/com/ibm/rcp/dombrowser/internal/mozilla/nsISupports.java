/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

/** A reference to an engine interface by its address; slots 0-2 are QueryInterface, AddRef, Release. */
public class nsISupports {
	public static final nsID NS_ISUPPORTS_IID = new nsID("00000000-0000-0000-c000-000000000046");
	private final int address;

	public nsISupports(int address) {
		this.address = address;
	}

	public int getAddress() {
		return address;
	}

	/** Calls slot index; nsID arguments go in as addresses, int[] ones as one-int out slots. */
	protected int call(int index, Object... args) {
		int[] a = new int[args.length];
		int[] temp = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			Object o = args[i];
			if (o instanceof nsID) {
				a[i] = temp[i] = XPCOM.malloc(16);
				XPCOM.memmove(a[i], (nsID) o, 16);
			} else if (o instanceof int[]) {
				a[i] = temp[i] = XPCOM.malloc(4);
			} else if (o instanceof byte[]) {
				a[i] = temp[i] = XPCOM.strdup((byte[]) o);
			} else {
				a[i] = ((Integer) o).intValue();
			}
		}
		int rc = XPCOM.VtblCall(index, address, a);
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof int[])
				XPCOM.memmove((int[]) args[i], a[i], 4);
			if (temp[i] != 0)
				XPCOM.free(temp[i]);
		}
		return rc;
	}

	public int QueryInterface(nsID riid, int[] ppvObject) {
		return call(0, riid, ppvObject);
	}

	public int AddRef() {
		return call(1);
	}

	public int Release() {
		return call(2);
	}
}
