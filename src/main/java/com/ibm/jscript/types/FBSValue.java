/*
 * Defines the conversions every script value shares: each subclass supplies the string, number,
 * boolean and Java-object forms, and the other methods derive from those four. toJavaObject(Class)
 * returns the plain Java object when it already fits, and otherwise falls back to a primitive form
 * chosen by the target class. The int, long and short readers cast the number form, and the array
 * readers work on whatever list or array toJavaObject returns. The type tests answer false here,
 * except isString, which checks the class.
 */
package com.ibm.jscript.types;

import com.ibm.jscript.IValue;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;

/**
 * Base of the script values: undefined, null, booleans, numbers, strings and objects.
 */
public abstract class FBSValue implements IValue {

    public abstract String stringValue();

    public abstract double numberValue();

    public abstract boolean booleanValue();

    public abstract Object toJavaObject();

    /** The value converted to the Java class, as far as the value allows. */
    public Object toJavaObject(Class jc) throws InterpretException {
        Object o = toJavaObject();
        // A null object, a null target class, or an object already of the class is returned
        // unchanged, so a null value comes back as null even for int.class.
        if (o == null || jc == null || jc.isInstance(o)) {
            return o;
        }
        if (jc == String.class) {
            return stringValue();
        }
        if (jc == Boolean.class || jc == boolean.class) {
            return booleanValue();
        }
        if (jc == Integer.class || jc == int.class) {
            // The cast truncates toward zero and clamps out-of-range numbers: 3.9 gives 3, -3.9
            // gives -3, and NaN gives 0.
            return (int) numberValue();
        }
        if (jc == Long.class || jc == long.class) {
            return (long) numberValue();
        }
        // Number.class is answered with a Double, because numberValue is the only numeric form.
        if (jc == Double.class || jc == double.class || jc == Number.class) {
            return numberValue();
        }
        // Any other class, such as Character, fails here; the message names the held object's
        // class and the target class.
        throw new InterpretException(null, "Cannot convert {0} to {1}", o.getClass().getName(), jc.getName());
    }

    public boolean isJavaNative() {
        return false;
    }

    public boolean isJavaAssignableTo(Class jc) {
        Object o = toJavaObject();
        // Unlike toJavaObject(Class), there is no primitive fallback here, so a value held as a
        // Double is not assignable to Integer.
        return o == null || jc.isInstance(o);
    }

    public FBSType getFBSType(JSContext context) {
        return FBSType.getTypeFromValue(context, this);
    }

    public boolean isBoolean() {
        return false;
    }

    public boolean isUndefined() {
        return false;
    }

    public boolean isNull() {
        return false;
    }

    public boolean isString() {
        return this instanceof FBSString;
    }

    public double doubleValue() {
        return numberValue();
    }

    public int intValue() {
        return (int) numberValue();
    }

    public long longValue() {
        return (long) numberValue();
    }

    public short shortValue() {
        // A double is narrowed to short through int: 70000.0 becomes 70000, which wraps to 4464.
        return (short) numberValue();
    }

    public boolean isObject() {
        return false;
    }

    /** The number of items of a value that holds a list or an array; 0 for any other value. */
    public int getArrayLength() {
        // Lists are tried before arrays; null and any other object give 0 rather than an
        // exception.
        Object o = toJavaObject();
        if (o instanceof java.util.List) {
            return ((java.util.List<?>) o).size();
        }
        return o != null && o.getClass().isArray() ? java.lang.reflect.Array.getLength(o) : 0;
    }

    /** The item at an index of a value that holds a list or an array. */
    public FBSValue getArrayValue(int index) throws InterpretException {
        Object o = toJavaObject();
        if (o instanceof java.util.List) {
            // An index out of range throws the list's or Array's own IndexOutOfBoundsException,
            // not an InterpretException; the item is passed to FBSUtility.wrap before it is
            // returned.
            return FBSUtility.wrap(((java.util.List<?>) o).get(index));
        }
        if (o != null && o.getClass().isArray()) {
            return FBSUtility.wrap(java.lang.reflect.Array.get(o, index));
        }
        throw new InterpretException(null, "Not an array: {0}", stringValue());
    }

    @Override
    public String toString() {
        // String concatenation and printing therefore show the script string form.
        return stringValue();
    }
}
