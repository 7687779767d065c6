/*
 * Base of functions implemented in Java, where subclasses write only the two-argument call. The
 * engine's call delegates to it, passing the running script's local object as the scope. It also
 * turns a null result into undefined and wraps a JavaScriptException in an InterpretException.
 */
package com.ibm.jscript.types;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptException;
import com.ibm.jscript.engine.IExecutionContext;

/**
 * A function written in Java that scripts can call. It gets the arguments and the local object
 * of the running script.
 */
public abstract class BuiltinFunction extends FBSObject {

    private final String functionName;

    public BuiltinFunction(JSContext context, String functionName) {
        super(context);
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public abstract FBSValue call(FBSValueVector args, FBSObject scope) throws JavaScriptException;

    @Override
    public boolean supportCall() {
        return true;
    }

    @Override
    public FBSValue call(IExecutionContext context, FBSValueVector args, FBSObject thisObject) throws InterpretException {
        try {
            // A null execution context gives a null scope.
            FBSValue v = call(args, context != null ? context.getLocalObject() : null);
            return v != null ? v : FBSUndefined.undefinedValue;
        } catch (InterpretException e) {
            throw e;
        } catch (JavaScriptException e) {
            throw new InterpretException(e);
        }
    }

    @Override
    public String stringValue() {
        // Gives the text a native function shows. For example, the name "foo" gives "function
        // foo() { [native code] }".
        return "function " + functionName + "() { [native code] }";
    }
}
