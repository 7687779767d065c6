/*
 * The single script undefined, which reads as "undefined", NaN and false and becomes Java null.
 */
package com.ibm.jscript.types;

/** The script value undefined. */
public final class FBSUndefined extends FBSValue {

    public static final FBSUndefined undefinedValue = new FBSUndefined();

    /**
     * Private, so undefinedValue is the only instance and can be tested by identity as well as
     * with isUndefined.
     */
    private FBSUndefined() {
    }

    public String stringValue() {
        return "undefined";
    }

    public double numberValue() {
        return Double.NaN;
    }

    public boolean booleanValue() {
        return false;
    }

    public Object toJavaObject() {
        return null;
    }

    @Override
    public boolean isUndefined() {
        return true;
    }
}
