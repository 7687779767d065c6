package com.ibm.commons.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Conversions between values and their text forms.
 */
public class Converter {

    public static String formatBoolean(boolean b) {
        return b ? "true" : "false";
    }

    public static boolean parseBoolean(String s) {
        // Also accepts "yes", "on" and "1"; any other text, and null, is false.
        return StringUtil.isTrueValue(s);
    }

    /**
     * A number written with either '.' or the locale's decimal separator; the locale's grouping
     * separators are ignored.
     */
    public static float parseFloatWithDecimalSeparatorTolerance(String s, Locale locale) {
        // A null locale means the default one.
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(locale != null ? locale : Locale.getDefault());
        String t = s.trim();
        char dec = sym.getDecimalSeparator();
        if (dec != '.') {
            // With ',' as decimal and '.' as grouping, "1.234,5" gives 1234.5.
            t = t.replace(String.valueOf(sym.getGroupingSeparator()), "").replace(dec, '.');
        } else {
            t = t.replace(String.valueOf(sym.getGroupingSeparator()), "");
        }
        // Text that is still not a number throws NumberFormatException.
        return Float.parseFloat(t);
    }
}
