/*
 * Adds one static native binding, CreateMailMessage, which takes a database handle, to the members
 * inherited from NsfNote.
 */
package com.ibm.domino.napi.c;

import com.ibm.domino.napi.NException;

public class NsfNoteEx extends NsfNote {
	
	private NsfNoteEx() {
		
	}
	
	public static final native void CreateMailMessage(long dbHandle,boolean initPrefs) throws NException;
	
}
