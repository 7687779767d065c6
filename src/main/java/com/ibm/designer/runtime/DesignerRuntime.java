package com.ibm.designer.runtime;

import com.ibm.jscript.JSContext;

/**
 * The designer's runtime services: the script context that design-time tools parse and evaluate with.
 */
public class DesignerRuntime {

    public static JSContext getJSContext() {
        // Nothing is created here; every caller gets what getStaticContext returns.
        return JSContext.getStaticContext();
    }
}
