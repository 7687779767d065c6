/*
 * Holds one LogMgr, obtained from Log for this class when the class loads, and hands it out
 * through get().
 */
package com.ibm.server.jscript.editor.scripting;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

/**
 * Logger for the server script engine
 */
public class ScriptEngineCoreLogger {
	private static LogMgr s_logger = Log.get(ScriptEngineCoreLogger.class);

	public static final LogMgr get() {
		return s_logger;
	}
}
