package com.ibm.domino.napi.c;

import com.ibm.domino.napi.NException;

/**
 * Native memory calls of the back end's operating-system layer.
 */
public class Os {
	/**
	 * Free each handle once. The same long must not be passed again after this call.
	 */
	public static final native void OSMemFree(long handle) throws NException;
}
