/*
 * Converts booleans and numbers to and from their text forms. Floats are parsed leniently with
 * respect to the locale's decimal and grouping separators.
 */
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
        return StringUtil.isTrueValue(s);
    }

    /**
     * A number written with either '.' or the locale's decimal separator; the locale's grouping
     * separators are ignored.
     */
    public static float parseFloatWithDecimalSeparatorTolerance(String s, Locale locale) {
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(locale != null ? locale : Locale.getDefault());
        String t = s.trim();
        char dec = sym.getDecimalSeparator();
        // Example for a locale with ',' decimal and '.' grouping: "1.234,5" gives 1234.5, "1.5"
        // stays 1.5 because a lone '.' is kept, and "1.234.567" gives 1234567.
        if (dec != '.') {
            char grp = sym.getGroupingSeparator();
            // A '.' grouping separator is only dropped when the locale's decimal separator or a
            // second '.' is present.
            t = (grp != '.' || t.indexOf(dec) >= 0 || t.indexOf('.') != t.lastIndexOf('.') ? t.replace(String.valueOf(grp), "") : t).replace(dec, '.');
        } else {
            // With '.' as the decimal separator, grouping is simply removed, so "1,234.5" gives
            // 1234.5 when ',' is the grouping character.
            t = t.replace(String.valueOf(sym.getGroupingSeparator()), "");
        }
        // Text that is still not a number throws NumberFormatException; a null s fails earlier at
        // trim.
        return Float.parseFloat(t);
    }
}
