package com.ibm.jscript.editor;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

/**
 * 
 * Allows to log messages at different levels.
 *
 */
public class JScriptEditorLogger 
{
    
    /**
     * One shared log manager for the class, created once when the class loads.
     */
    private static LogMgr s_logger = Log.get(JScriptEditorLogger.class);

    
    /**
     *
     * @return the log manager to which all the editor messages are logged
     */
    public static final LogMgr get() 
    {
        return s_logger;
    }
}
