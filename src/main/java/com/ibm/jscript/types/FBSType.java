package com.ibm.jscript.types;

import com.ibm.jscript.JSContext;

/**
 * The type of a script value, as typeof names it.
 */
public class FBSType {

    public static final FBSType undefinedType = new FBSType("undefined");
    public static final FBSType nullType = new FBSType("object");
    public static final FBSType booleanType = new FBSType("boolean");
    public static final FBSType numberType = new FBSType("number");
    public static final FBSType stringType = new FBSType("string");
    public static final FBSType objectType = new FBSType("object");
    public static final FBSType functionType = new FBSType("function");

    private final String name;

    private FBSType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static FBSType getTypeFromValue(JSContext context, FBSValue value) {
        if (value == null || value.isUndefined()) {
            return undefinedType;
        }
        if (value.isNull()) {
            return nullType;
        }
        if (value instanceof FBSBoolean) {
            return booleanType;
        }
        if (value instanceof FBSNumber) {
            return numberType;
        }
        if (value instanceof FBSString) {
            return stringType;
        }
        return ((FBSObject) value).supportCall() ? functionType : objectType;
    }

    @Override
    public String toString() {
        return name;
    }
}
