/*
 * Sets up two shared log managers, one for the editor package tied to this class, and one for the
 * builder.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

public class XspEditorLogger extends Log {
	public static LogMgr EDITOR = load(
			"com.ibm.designer.domino.xsp.editor", XspEditorLogger.class);
	public static LogMgr BUILDER = load("com.ibm.designer.domino.xsp.builder");
}
