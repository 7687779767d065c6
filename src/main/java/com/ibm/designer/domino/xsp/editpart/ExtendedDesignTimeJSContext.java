/*
 * Supplies a single shared JavaScript context for design-time macro processing, created and
 * initialized on first use, whose Java bridge and JavaBean access flags both report false.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.engine.ExtendedJSContext;

public class ExtendedDesignTimeJSContext extends ExtendedJSContext {
    static private JSContext jsContext;
    public ExtendedDesignTimeJSContext() {
        super(false); // don't init
    }
    static public JSContext getJSContext() {
        // Not synchronized: the first caller creates and initializes the shared instance, and
        // later calls return it.
        if(jsContext==null) {
            jsContext = new ExtendedDesignTimeJSContext();
            
            // Init after the context has been allocated
            init(jsContext);
        }
        return jsContext;
    }
    public boolean hasJavaBridge() {
        return false;
    }
    public boolean hasJavaBeanAccess() {
        return false;
    }
}
