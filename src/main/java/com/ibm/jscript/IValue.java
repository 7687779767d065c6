package com.ibm.jscript;

/**
 * A script value as the callers see it: its Java form and its conversions.
 */
public interface IValue {

    Object toJavaObject();

    String stringValue();

    double numberValue();

    boolean booleanValue();

    /**
     * The is-methods test the value's kind, while the value methods convert it.
     */
    boolean isBoolean();

    boolean isUndefined();

    boolean isNull();

    double doubleValue();

    int intValue();

    long longValue();

    short shortValue();
}
