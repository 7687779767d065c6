package com.ibm.jscript.types;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.engine.IExecutionContext;

/**
 * Base of the script objects. By default an object has no properties, cannot be called or
 * constructed, and refuses writes; subclasses give it properties and behaviour.
 */
public abstract class FBSObject extends FBSValue {

    private final JSContext jsContext;

    protected FBSObject(JSContext context) {
        this.jsContext = context;
    }

    public JSContext getJSContext() {
        return jsContext;
    }

    public FBSValue get(String name) throws InterpretException {
        return FBSUndefined.undefinedValue;
    }

    public void put(String name, FBSValue value) throws InterpretException {
        // Read-only by default, which matches canPut returning false.
        throw new InterpretException(null, "Cannot set the property {0}", name);
    }

    /**
     * Index access goes through the name, so index 2 reads property "2". Subclasses with real
     * items override both methods.
     */
    public FBSValue get(int index) throws InterpretException {
        return get(Integer.toString(index));
    }

    public void put(int index, FBSValue value) throws InterpretException {
        put(Integer.toString(index), value);
    }

    public boolean hasProperty(String name) {
        return false;
    }

    public boolean canPut(String name) {
        return false;
    }

    public boolean supportCall() {
        return false;
    }

    /** Calls the object as a function; thisObject is the script's "this". */
    public FBSValue call(IExecutionContext context, FBSValueVector args, FBSObject thisObject) throws InterpretException {
        throw new InterpretException(null, "The object is not a function");
    }

    public boolean supportConstruct() {
        return false;
    }

    public FBSObject construct(IExecutionContext context, FBSValueVector args) throws InterpretException {
        throw new InterpretException(null, "The object is not a constructor");
    }

    public boolean hasInstance(FBSValue value) {
        return false;
    }

    @Override
    public boolean isObject() {
        return true;
    }

    public String stringValue() {
        // Objects that support call print as "function", and all others as "[object Object]".
        return supportCall() ? "function" : "[object Object]";
    }

    public double numberValue() {
        // Objects are NaN in arithmetic and always true in conditions.
        return Double.NaN;
    }

    public boolean booleanValue() {
        return true;
    }

    public Object toJavaObject() {
        // The object itself is its Java value, so toJavaObject(Class) accepts it for any class it
        // is an instance of.
        return this;
    }

    /** The members the editors list for this object (library tree, completion); none by default. */
    public Descriptor.Member[] getMembers(JSContext context) {
        // An empty array rather than null, so callers can loop without a check.
        return new Descriptor.Member[0];
    }

    /** An advanced object is listed only when the editor shows advanced items. */
    public boolean isAdvanced() {
        return false;
    }
}
