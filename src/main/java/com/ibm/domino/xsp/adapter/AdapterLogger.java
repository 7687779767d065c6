package com.ibm.domino.xsp.adapter;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

/**
 * Loggers of the server adapter: its module class loaders, its servlet API wrappers and their
 * MIME look-ups, the adapter itself and the database context.
 */
public class AdapterLogger extends Log {

    /**
     * These are static finals, so each logger is loaded once, when this class is first used. All
     * five names share the adapter prefix.
     */
    public static final LogMgr ADAPTER = load("com.ibm.domino.xsp.adapter");
    public static final LogMgr CLASSLOADER = load("com.ibm.domino.xsp.adapter.classloader");
    public static final LogMgr SERVLET_WRAPPER = load("com.ibm.domino.xsp.adapter.servlet");
    public static final LogMgr SERVLET_MIME = load("com.ibm.domino.xsp.adapter.servlet.mime");
    public static final LogMgr NOTESCONTEXT = load("com.ibm.domino.xsp.adapter.notescontext");
}
