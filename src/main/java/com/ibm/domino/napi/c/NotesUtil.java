package com.ibm.domino.napi.c;

import com.ibm.domino.napi.NException;

/**
 * Native helpers of the back end; the name list is the user's names, groups and roles, freed with
 * Os.OSMemFree.
 */
public class NotesUtil {
	/**
	 * The result is a native handle held in a long, so the garbage collector never frees it.
	 */
	public static final native long createUserNameList(String userName) throws NException;
}
