/*
 * Serves builtin functions from one XSPFunctions object, created from the current script context
 * on the first request and reused for every later name.
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.BuiltinFunction;
import com.ibm.jscript.types.FBSValue;
import com.ibm.xsp.util.JavaScriptUtil;

/**
 * JavaScript functions factory.
 */
public class JavaScriptFactoryImpl implements JavaScriptFactory {
    
    /**
     * Null until the first getFunction call.
     */
    private XSPFunctions proto;

    @Override
    public BuiltinFunction getFunction(String name) {
        try {
            if(this.proto==null) {
                JSContext context = JavaScriptUtil.getJSContext();
                this.proto = new XSPFunctions(context);
            }
            // Any value that is not a BuiltinFunction, including null, and any interpreter error
            // both become null, meaning the name is not provided here.
            FBSValue value = proto.get(name);
            if(!(value instanceof BuiltinFunction)) {
                return null;
            }
            return (BuiltinFunction)value;
        } catch (InterpretException e) {
            return null;
        }
    }
}
