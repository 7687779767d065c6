/*
 * Null-safe string helpers that mostly treat null and the empty string alike: equality,
 * comparison, case-blind search, boolean word tests, "{n}" formatting, splitting and joining, and
 * conversions to readable, hex and digest forms. Every method is static and keeps no state.
 * Several helpers build on each other, such as equals(Object, Object) on equals(String, String)
 * and each splitString on its String-separator form.
 */
package com.ibm.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * String helpers shared by the whole product: null-safe tests and comparisons, "{n}" message
 * formatting, splitting, replacing and a few conversions.
 */
public class StringUtil {

    public static final String EMPTY_STRING = "";
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotEmpty(String[] a) {
        return a != null && a.length > 0;
    }

    /** True when the string is null, empty or made only of white space. */
    public static boolean isSpace(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getNonNullString(String s) {
        return s != null ? s : EMPTY_STRING;
    }

    public static boolean equals(String s1, String s2) {
        // Null and the empty string count as equal, so equals(null, "") is true while equals("", "
        // ") is false.
        if (s1 == null || s1.length() == 0) {
            return s2 == null || s2.length() == 0;
        }
        return s1.equals(s2);
    }

    public static boolean equals(Object o1, Object o2) {
        // When either side is a string or null, both are compared by their toString forms, so
        // equals("1", Integer.valueOf(1)) is true; otherwise Object.equals decides.
        if (o1 instanceof String || o2 instanceof String || o1 == null || o2 == null) {
            return equals(o1 != null ? o1.toString() : null, o2 != null ? o2.toString() : null);
        }
        return o1.equals(o2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null || s1.length() == 0) {
            return s2 == null || s2.length() == 0;
        }
        return s1.equalsIgnoreCase(s2);
    }

    /** Compares with null and the empty string taken as equal and lower than any other string. */
    public static int compareTo(String s1, String s2) {
        return getNonNullString(s1).compareTo(getNonNullString(s2));
    }

    public static int compareToIgnoreCase(String s1, String s2) {
        return getNonNullString(s1).compareToIgnoreCase(getNonNullString(s2));
    }

    public static int indexOfIgnoreCase(String s, String what) {
        return indexOfIgnoreCase(s, what, false);
    }

    public static int lastIndexOfIgnoreCase(String s, String what) {
        return indexOfIgnoreCase(s, what, true);
    }

    private static int indexOfIgnoreCase(String s, String what, boolean last) {
        if (s == null || what == null) {
            return -1;
        }
        // When what is longer than s, max is negative and neither loop runs, giving -1; an empty
        // what matches at 0 going forward and at s.length() going backward.
        int max = s.length() - what.length();
        if (last) {
            for (int i = max; i >= 0; i--) {
                if (s.regionMatches(true, i, what, 0, what.length())) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i <= max; i++) {
                if (s.regionMatches(true, i, what, 0, what.length())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String s, String suffix) {
        return s != null && suffix != null && s.length() >= suffix.length()
                && s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** True for "true", "yes", "on" and "1", in any case. */
    public static boolean isTrueValue(String s) {
        if (s != null) {
            // The value is trimmed first, so " Yes " counts; a string that is neither a true word
            // nor a false word makes both tests return false.
            s = s.trim();
            return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on") || s.equals("1");
        }
        return false;
    }

    /** True for "false", "no", "off" and "0", in any case. */
    public static boolean isFalseValue(String s) {
        if (s != null) {
            s = s.trim();
            return s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off") || s.equals("0");
        }
        return false;
    }

    public static boolean isContainedWithin(String s, String[] values) {
        if (values != null) {
            for (String v : values) {
                // Each value is tested with the null-as-empty equals, so a null s is found when
                // values holds an empty string.
                if (equals(s, v)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the "{n}" place holders of the string with the parameters (null shows as "null").
     * A place holder with no matching parameter is left as is.
     */
    public static String format(String fmt, Object... params) {
        if (fmt == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(fmt.length() + 32);
        int len = fmt.length();
        for (int i = 0; i < len; i++) {
            char c = fmt.charAt(i);
            if (c == '{') {
                // Only the first '}' after the '{' is looked at, and "{}" gives end == i + 1, so
                // it is copied as plain text.
                int end = fmt.indexOf('}', i + 1);
                if (end > i + 1) {
                    String num = fmt.substring(i + 1, end).trim();
                    int n = -1;
                    try {
                        n = Integer.parseInt(num);
                    } catch (NumberFormatException e) {
                        // not a place holder
                    }
                    // Text between the braces that is not a number, is negative or is past the
                    // last parameter leaves the '{' to be copied alone, and scanning goes on from
                    // the next character; format("{0}/{2}", "a", "b") gives "a/{2}".
                    if (n >= 0 && params != null && n < params.length) {
                        b.append(params[n]);
                        i = end;
                        continue;
                    }
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    public static String[] splitString(String s, char sep) {
        return splitString(s, sep, false);
    }

    public static String[] splitString(String s, char sep, boolean trim) {
        return splitString(s, String.valueOf(sep), trim);
    }

    /** Splits the string at each separator; an empty or null string gives an empty array. */
    public static String[] splitString(String s, String sep, boolean trim) {
        if (isEmpty(s)) {
            return EMPTY_STRING_ARRAY;
        }
        List<String> l = new ArrayList<String>();
        int start = 0;
        while (true) {
            // Each piece runs up to the next separator, so "a,,b" gives ["a", "", "b"] and "a,"
            // gives ["a", ""]; the last piece is whatever follows the final separator.
            int pos = s.indexOf(sep, start);
            String part = pos >= 0 ? s.substring(start, pos) : s.substring(start);
            l.add(trim ? part.trim() : part);
            if (pos < 0) {
                break;
            }
            // Moving past the whole separator lets multi-character separators work, so "a::b"
            // split at "::" gives ["a", "b"].
            start = pos + sep.length();
        }
        return l.toArray(new String[l.size()]);
    }

    public static String replace(String s, char oldChar, char newChar) {
        return s != null ? s.replace(oldChar, newChar) : null;
    }

    public static String replace(String s, String oldText, String newText) {
        // An empty oldText returns s unchanged, and a null newText removes each occurrence of
        // oldText.
        if (s == null || isEmpty(oldText)) {
            return s;
        }
        return s.replace(oldText, getNonNullString(newText));
    }

    public static String trim(String s) {
        return s != null ? s.trim() : null;
    }

    public static String toString(Object o) {
        return o != null ? o.toString() : null;
    }

    public static String toString(int value) {
        return Integer.toString(value);
    }

    /** The strings of a collection as an array; null gives null. */
    public static String[] toStringArray(Collection<?> c) {
        if (c == null) {
            return null;
        }
        String[] a = new String[c.size()];
        int i = 0;
        for (Object o : c) {
            a[i++] = o != null ? o.toString() : null;
        }
        return a;
    }

    /**
     * A readable form of an array for traces, such as "[a, b]". Only the items from first+1 up to
     * count items are shown; more items are shown as "...".
     */
    public static String toStringArray(Object[] array, int first, int count) {
        if (array == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("[");
        // first is the index of the item before the first one shown, and anything below -1 is
        // taken as -1, so start is never negative; with [a, b, c, d], first 0 and count 2 the
        // result is "[b, c, ...]".
        int start = Math.max(first, -1) + 1;
        for (int i = start; i < array.length; i++) {
            if (i > start) {
                b.append(", ");
            }
            // The limit is checked after the comma, so the marker reads ", ..."; a count of 0
            // gives "[...]" when there is any item to show.
            if (i - start >= count) {
                b.append("...");
                break;
            }
            b.append(array[i]);
        }
        return b.append(']').toString();
    }

    public static String concatStrings(String[] strings, char sep, boolean skipEmpty) {
        StringBuilder b = new StringBuilder();
        if (strings != null) {
            for (String s : strings) {
                if (skipEmpty && isEmpty(s)) {
                    continue;
                }
                // A separator is added only after something has been written, so leading empty
                // strings add none even when skipEmpty is false: with ',' {"", "a"} gives "a"
                // while {"a", "", "b"} gives "a,,b".
                if (b.length() > 0) {
                    b.append(sep);
                }
                b.append(getNonNullString(s));
            }
        }
        return b.toString();
    }

    /** The value as hex digits, left padded with zeros to the given size. */
    public static String toUnsignedHex(int value, int size) {
        // Integer.toHexString gives the unsigned form, so -1 gives "ffffffff"; toUnsignedHex(255,
        // 4) gives "00ff", and digits beyond size are not cut.
        String s = Integer.toHexString(value);
        StringBuilder b = new StringBuilder(size);
        for (int i = s.length(); i < size; i++) {
            b.append('0');
        }
        return b.append(s).toString();
    }

    public static String removeLineBreaks(String s) {
        if (s == null) {
            return null;
        }
        // The "\r\n" pair is replaced first so that it becomes one space, not two.
        return s.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
    }

    /** Removes the '&' mnemonic markers of a label; "&&" stands for one '&'. */
    public static String removeMnemonics(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                // A doubled '&' keeps one '&' and skips the second; a single '&', even at the end,
                // is dropped, so "Save &As" gives "Save As" and "A&&B" gives "A&B".
                if (i + 1 < s.length() && s.charAt(i + 1) == '&') {
                    b.append('&');
                    i++;
                }
                continue;
            }
            b.append(c);
        }
        return b.toString();
    }

    /** First letter of each word upper case, the rest lower case. */
    public static String getProperCaseString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s.length());
        boolean start = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // A new word starts after any character that is not a letter or digit, so "hELLO
            // wORLD-x" gives "Hello World-X".
            start = !Character.isLetterOrDigit(c);
        }
        return b.toString();
    }

    /** The plain text of an HTML fragment: tags removed, the common entities decoded. */
    public static String parseHtml(String html) {
        if (html == null) {
            return null;
        }
        // The <br> forms become line breaks before the other tags are dropped; otherwise they
        // would be removed with them.
        String s = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        // &amp; is decoded last so that "&amp;lt;" ends as the text "&lt;" rather than "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /** The SHA-1 digest of the string's UTF-8 bytes, as hex digits. */
    public static char[] getDigest(String s) {
        try {
            // SHA-1 and UTF-8 are both required on every Java platform, so the catches below only
            // wrap checked exceptions.
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
            char[] c = new char[d.length * 2];
            for (int i = 0; i < d.length; i++) {
                // Each byte becomes two lower-case hex digits, high half first; the mask drops the
                // sign bits that >> copies from a negative byte, so the 20-byte digest gives 40
                // characters.
                c[2 * i] = Character.forDigit((d[i] >> 4) & 0xF, 16);
                c[2 * i + 1] = Character.forDigit(d[i] & 0xF, 16);
            }
            return c;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
