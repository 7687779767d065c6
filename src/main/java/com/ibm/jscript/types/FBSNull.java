/*
 * The single script null, which reads as "null", 0 and false and becomes Java null.
 */
package com.ibm.jscript.types;

/** The script value null. */
public final class FBSNull extends FBSValue {

    public static final FBSNull nullValue = new FBSNull();

    /**
     * Private, so nullValue is the only instance.
     */
    private FBSNull() {
    }

    public String stringValue() {
        return "null";
    }

    public double numberValue() {
        return 0;
    }

    public boolean booleanValue() {
        return false;
    }

    public Object toJavaObject() {
        return null;
    }

    @Override
    public boolean isNull() {
        return true;
    }
}
