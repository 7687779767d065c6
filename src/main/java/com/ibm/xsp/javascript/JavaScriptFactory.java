/*
 * Contract for sources of named builtin script functions; callers treat a null result from
 * getFunction as "not provided by this factory".
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.types.BuiltinFunction;

/**
 * JavaScript predefined function factory.
 */
public interface JavaScriptFactory {
    
    public String JAVASCRIPT_FACTORY = "com.ibm.xsp.JAVASCRIPT_FACTORY";
    
    public BuiltinFunction getFunction(String name);
}
