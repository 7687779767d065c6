package com.ibm.designer.runtime.domino.bootstrap.util;

/**
 * String helpers of the bootstrap (which cannot use the runtime's libraries).
 */
public class StringUtil {

    /**
     * Null and "" both count as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when both are null or equal. */
    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /** The parts of s between the separators (trimmed if asked); an empty string gives no part. */
    public static String[] splitString(String s, char sep, boolean trim) {
        java.util.List<String> parts = new java.util.ArrayList<String>();
        if (isNotEmpty(s)) {
            int start = 0;
            // Each separator ends one part. "a,,b" gives "a", "", "b", and "a," gives "a", "".
            for (int end; (end = s.indexOf(sep, start)) >= 0; start = end + 1) {
                parts.add(trim ? s.substring(start, end).trim() : s.substring(start, end));
            }
            // The text after the last separator is always a part, even when it is empty.
            parts.add(trim ? s.substring(start).trim() : s.substring(start));
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** The string with each occurrence of one character replaced by another; null stays null. */
    public static String replace(String s, char oldChar, char newChar) {
        return s != null ? s.replace(oldChar, newChar) : null;
    }

    /** The text with each {n} replaced by the n-th parameter (its string form; "null" for null). */
    public static String format(String text, Object... params) {
        // For example, "{0} of {1}" with "a" and "b" gives "a of b".
        StringBuilder b = new StringBuilder(text.length() + 32);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int end = c == '{' ? text.indexOf('}', i) : -1;
            // At least one character must sit between the braces, so "{}" is kept as written.
            if (end > i + 1) {
                try {
                    int n = Integer.parseInt(text.substring(i + 1, end));
                    // An index that is negative or past the parameters, such as {5} with two
                    // parameters, is kept as written.
                    if (n >= 0 && n < params.length) {
                        b.append(String.valueOf(params[n]));
                        i = end;
                        continue;
                    }
                } catch (NumberFormatException ex) {
                    // not a parameter: kept as written
                }
            }
            b.append(c);
        }
        return b.toString();
    }
}
