/*
 * Holds the scripting language labels and the two fixed pairs of them offered together; the
 * simple-actions label is localized once when the class loads.
 */
package com.ibm.designer.domino.xsp.internal.script.ui;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;

public class ScriptingLanguageConstants {
	
	private static final String JAVA_SCRIPT = "JavaScript"; //$NON-NLS-1$
	/**
	 * Unlike the other labels, this one comes from the resource bundle, so its text depends on the
	 * active locale.
	 */
	private static String SIMPLE_ACTIONS = ResourceHandler.getString("ScriptingLanguageConstants.str.scripting.simple.actions"); //$NON-NLS-1$
	private static final String XPATH = "XPath"; //$NON-NLS-1$
	
	private static final String[] JAVA_AND_SIMPLE = new String[] { JAVA_SCRIPT, SIMPLE_ACTIONS };
	private static final String[] JAVA_AND_XPATH = new String[] { JAVA_SCRIPT, XPATH };
		
	public static String getJavaScript() {
		return JAVA_SCRIPT;
	}

	public static String getSimpleActions() {
		return SIMPLE_ACTIONS;
	}

	public static String getXPath() {
		return XPATH;
	}

	public static String[] getJavaAndSimple() {
		return JAVA_AND_SIMPLE;
	}

	public static String[] getJavaAndXPath() {
		return JAVA_AND_XPATH;
	}
    
}
