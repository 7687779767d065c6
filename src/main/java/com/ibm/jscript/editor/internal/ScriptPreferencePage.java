/*
 * Holds only a private helper that maps null strings to empty ones.
 */
package com.ibm.jscript.editor.internal;

public class ScriptPreferencePage {
	
	private String safeValue(String s) {
		return (s==null?"":s);	
	}

}
