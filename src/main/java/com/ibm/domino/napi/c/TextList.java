/*
 * Binds native text-list routines as static methods that act on a list identified by a long
 * handle, each with an isUnicode flag for the list's text form. ListAllocate takes PointerRef and
 * WORDRef holders for the list handle and length, and ListAddEntry and ListRemoveEntry take a
 * WORDRef length as well. Entry counts and positions are Java shorts, and ListEnum, unlike the
 * others, declares no NException.
 */
package com.ibm.domino.napi.c;

import com.ibm.domino.napi.NException;
import com.ibm.domino.napi.c.callback.LISTENUMPROC;
import com.ibm.domino.napi.c.ref.PointerRef;
import com.ibm.domino.napi.c.ref.WORDRef;

public class TextList {
	
	private TextList() {
		
	}

	public static final native short ListGetSize(long list,boolean isUnicode) throws NException;
	public static final native short ListGetNumEntries(long list,boolean isUnicode) throws NException;
	public static final native String ListGetText(long listHandle,boolean isUnicode,short entry) throws NException;
	public static final native long ListAllocate(short chById,short numEntries,boolean isUnicode,PointerRef listHandle,WORDRef listLength) throws NException;
	public static final native void ListAddEntry(long listHandle,boolean isUnicode,WORDRef listLength,short pos,String data) throws NException;
	public static final native void ListAddText(long listHandle,boolean isUnicode,short pos,String data) throws NException;
	public static final native void ListRemoveEntry(long listHandle,boolean isUnicode,WORDRef listLength,short pos) throws NException;
	public static final native void ListEnum(long listHandle,boolean isUnicode,LISTENUMPROC callback);
	
}
