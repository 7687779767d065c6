/*
 * Wraps a Java string as a script string and converts it to its number, boolean and Java forms.
 */
package com.ibm.jscript.types;

/** A script string. */
public final class FBSString extends FBSValue {

    private final String value;

    public FBSString(String value) {
        this.value = value;
    }

    public static FBSString get(String s) {
        return new FBSString(s);
    }

    public String stringValue() {
        return value;
    }

    /** As JavaScript's Number(s): blank is 0, text that is no number is NaN. */
    public double numberValue() {
        return numberValue(value);
    }

    public static double numberValue(String value) {
        // Surrounding whitespace is ignored, so " 42 " gives 42.
        String s = value.trim();
        if (s.length() == 0) {
            return 0;
        }
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                // Hex text is parsed as a base-16 long, so "0x1F" gives 31; digits that do not
                // parse end in NaN.
                return Long.parseLong(s.substring(2), 16);
            }
            // parseDouble also accepts forms such as "1e3" and "Infinity".
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public boolean booleanValue() {
        return booleanValue(value);
    }

    public static boolean booleanValue(String value) {
        // Only the empty string is false; a single space is true.
        return value.length() > 0;
    }

    public Object toJavaObject() {
        return value;
    }
}
