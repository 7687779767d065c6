package com.ibm.xsp.rcp.moz;

import com.ibm.rcp.dombrowser.internal.mozilla.nsISupports;

/**
 * Base class for any class that needs functionality for both XPCOM and
 * non-COM types.
 * 
 * This class provides a reference to the original implementation of this
 * interface that possibly exists.
 */
abstract class FactoryMember {
	
	// the reference to the original nsISupports implementation 
	protected nsISupports original;

	/**
	 * Start referencing the provided object
	 * 
	 * @param original
	 *            the object to connect to
	 */
	public void setOriginal(nsISupports original) {
		// The previous reference is released before the new one is stored, so swapping the
		// original leaks no reference; null is allowed and just clears it.
		if (this.original != null) {
			// stop referencing the previous object
			this.original.Release();
		}
		this.original = original;
		if (this.original != null) {
			// add our own reference
			this.original.AddRef();
		}
	}

	/**
	 * Release the reference to the original implementation
	 */
	protected void disposeCOMInterfaces() {
		// Safe to call twice, because the field is cleared after the release.
		if (original != null) {
			original.Release();
			original = null;
		}
	}

	/**
	 * Standard nsISupports QueryInterface
	 */
	public abstract int QueryInterface(int riid, int ppvObject);

	/**
	 * Standard nsISupports AddRef
	 */
	public abstract int AddRef();

	/**
	 * Standard nsISupports Release
	 */
	public abstract int Release();

}
