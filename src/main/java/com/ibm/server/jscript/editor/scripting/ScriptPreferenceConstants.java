/*
 * Keys under which script editor options are kept in a preference store: advanced JavaScript
 * display and content assist activation, trigger characters and delay.
 */
package com.ibm.server.jscript.editor.scripting;

public class ScriptPreferenceConstants {
	
	public static String PREF_SHOW_ADVANCED_JAVASCRIPT = "advanced.javascript"; //$NON-NLS-1$

	public static String PREF_ACTIVATE_CONTENT_ASSIST = "activate.content.assist"; //$NON-NLS-1$
	
	public static String PREF_CONTENT_ASSIST_CHARS = "content.assist.chars"; //$NON-NLS-1$
	
	public static String PREF_CONTENT_ASSIST_DELAY = "content.assist.delay"; //$NON-NLS-1$
}
