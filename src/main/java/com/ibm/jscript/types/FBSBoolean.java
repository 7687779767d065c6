/*
 * Holds the two script booleans as shared singletons and converts a boolean to its string, number
 * and Java forms; the static helpers convert a raw boolean without needing an instance.
 */
package com.ibm.jscript.types;

/** A script boolean. */
public final class FBSBoolean extends FBSValue {

    public static final FBSBoolean TRUE = new FBSBoolean(true);
    public static final FBSBoolean FALSE = new FBSBoolean(false);

    private final boolean value;

    /**
     * Private, so TRUE and FALSE are the only instances; get maps each boolean onto one of them,
     * so equal booleans are the same object.
     */
    private FBSBoolean(boolean value) {
        this.value = value;
    }

    public static FBSBoolean get(boolean b) {
        return b ? TRUE : FALSE;
    }

    public String stringValue() {
        return stringValue(value);
    }

    public static String stringValue(boolean value) {
        return Boolean.toString(value);
    }

    public double numberValue() {
        return numberValue(value);
    }

    public static double numberValue(boolean value) {
        // true gives 1 and false gives 0, as in JavaScript.
        return value ? 1 : 0;
    }

    @Override
    public boolean isBoolean() {
        return true;
    }

    public boolean booleanValue() {
        return value;
    }

    public Object toJavaObject() {
        return Boolean.valueOf(value);
    }
}
