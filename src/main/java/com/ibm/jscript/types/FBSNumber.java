package com.ibm.jscript.types;

/** A script number (a double, as in JavaScript). */
public final class FBSNumber extends FBSValue {

    private final double value;

    public FBSNumber(double value) {
        this.value = value;
    }

    /**
     * Always a new instance: numbers, unlike booleans, are not shared.
     */
    public static FBSNumber get(double d) {
        return new FBSNumber(d);
    }

    /** Written as JavaScript writes numbers: integers without ".0". */
    public String stringValue() {
        return stringValue(value);
    }

    public static String stringValue(double value) {
        // 3.0 gives "3" and -0.0 gives "0". 0.5, 1e21 and NaN go to Double.toString, e.g.
        // "1.0E21".
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e21) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    public double numberValue() {
        return value;
    }

    public boolean booleanValue() {
        return booleanValue(value);
    }

    public static boolean booleanValue(double value) {
        return value != 0 && !Double.isNaN(value);
    }

    /** An Integer when the number is a whole int, else a Double. */
    public Object toJavaObject() {
        // NaN casts to 0 and 3e9 clamps to Integer.MAX_VALUE, so both fail the test and stay
        // Doubles.
        if (value == (int) value) {
            return Integer.valueOf((int) value);
        }
        return Double.valueOf(value);
    }
}
