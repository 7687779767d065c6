/*
 * Escapes the five XML special characters as named entities and decodes them back; fromXMLString
 * also reads decimal and hex character references, and copies any text it does not recognize
 * unchanged.
 */
package com.ibm.commons.util;

/**
 * Escapes text for XML attribute and element content, and reads it back.
 */
public class TextUtil {

    /** The text with &amp;, &lt;, &gt;, &quot; and &apos; written as entities. */
    public static String toXMLString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&apos;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }

    /** The text with the entities of toXMLString and numeric character references decoded. */
    public static String fromXMLString(String s) {
        // Text with no '&' has nothing to decode and is returned as the same object.
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int end = c == '&' ? s.indexOf(';', i) : -1;
            // Only an '&' with a ';' later in the text is tried; a lone '&' is copied as is.
            if (end > i) {
                String e = s.substring(i + 1, end);
                String r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\""
                        : e.equals("apos") ? "'" : null;
                if (r == null && e.startsWith("#")) {
                    try {
                        // "&#65;" and "&#x41;" both give "A"; a bad number raises
                        // NumberFormatException and an out-of-range code point raises
                        // IllegalArgumentException, and both are caught below so the reference
                        // stays as text.
                        int cp = e.startsWith("#x") || e.startsWith("#X") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
                        r = new String(Character.toChars(cp));
                    } catch (IllegalArgumentException ex) {
                        r = null;
                    }
                }
                if (r != null) {
                    b.append(r);
                    // Moving i to the ';' means decoded text is not read again, so "&amp;lt;"
                    // gives "&lt;".
                    i = end;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }
}
