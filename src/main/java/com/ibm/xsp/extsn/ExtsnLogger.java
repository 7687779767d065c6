/*
 * Declares named log managers for the extension's areas, each created once when the class
 * initialises.
 */
package com.ibm.xsp.extsn;

import com.ibm.commons.log.Log;
import com.ibm.commons.log.LogMgr;

public class ExtsnLogger extends Log {
    
    public static final LogMgr EXTSN = load("com.ibm.xsp.extsn");
    public static final LogMgr COMPONENTS = load("com.ibm.xsp.extsn.component");
    public static final LogMgr STATE = load("com.ibm.xsp.extsn.state");
    public static final LogMgr MINIFIER = load("com.ibm.xsp.extsn.minifier");
    public static final LogMgr MINIFIER_DOJO = load("com.ibm.xsp.extsn.minifier.dojo");
    public static final LogMgr MINIFIER_DEP = load("com.ibm.xsp.extsn.minifier.dependencies");
    
    /**
     * Returns the general extension manager; the narrower ones are reached only through their
     * fields.
     */
    public static final LogMgr get() {
        return EXTSN;
    }
}
