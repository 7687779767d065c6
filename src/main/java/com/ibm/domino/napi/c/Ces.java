package com.ibm.domino.napi.c;

import com.ibm.domino.napi.NException;

/**
 * Native calls on execution-control (ECL) contexts: a context is made from a signed design note and
 * answers whether its signer may load Java code or use a capability.
 */
public class Ces {
	/**
	 * Frees a context made by CESCreateCTXFromNote.
	 */
	public static final native void CESFreeCTX(long eclHandle);
	/**
	 * Note handles are passed as int, while context handles are long.
	 */
	public static final native long CESCreateCTXFromNote(int noteHandle) throws NException;
	/**
	 * Adds the rights of appended to ctx; first tells whether appended is the first one added.
	 */
	public static final native void CESAppendCtx(long ctx, long appended, boolean first) throws NException;
	public static final native boolean SECCheckECLJavaLoadCapability(long eclHandle) throws NException;
	/**
	 * Throws when the context lacks the capability bits asked for; the text names the operation
	 * for the user's prompt.
	 */
	public static final native void ExecutionCapabilityExt2(long eclHandle, short capabilities, short capabilities2, short capabilities3, String text, short flags) throws NException;
}
