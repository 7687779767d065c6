package com.ibm.xsp.util;

import java.io.IOException;

import javax.faces.context.ResponseWriter;

/**
 * Writes JavaScript values into script text, and line breaks into the response.
 */
public class JSUtil {

    /** The string escaped for use inside a JavaScript string literal (quotes not added). */
    public static String toJavaScriptString(String s) {
        // A null string throws NullPointerException here; addString writes null instead.
        StringBuilder b = new StringBuilder(s.length() + 8);
        appendEscaped(b, s);
        return b.toString();
    }

    private static void appendEscaped(StringBuilder b, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': b.append("\\\""); break;
            case '\'': b.append("\\'"); break;
            case '\\': b.append("\\\\"); break;
            case '\n': b.append("\\n"); break;
            case '\r': b.append("\\r"); break;
            case '\t': b.append("\\t"); break;
            // Writing '<' as \x3C keeps "</script>" inside a string from closing the script
            // element.
            case '<': b.append("\\x3C"); break;
            default:
                if (c < ' ' || c == '\u2028' || c == '\u2029') {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
        }
    }

    /** A string literal, or null. */
    public static void addString(StringBuilder b, String s) {
        if (s == null) {
            b.append("null");
        } else {
            b.append('"');
            appendEscaped(b, s);
            b.append('"');
        }
    }

    /** A message shown to the user: a string literal, or null. */
    public static void addMessage(StringBuilder b, String message) {
        addString(b, message);
    }

    /** The name of a variable, or null when there is none. */
    public static void addVariable(StringBuilder b, String name) {
        // The name is written as is, without quotes or escaping; null or empty gives null.
        b.append(name != null && name.length() > 0 ? name : "null");
    }

    public static void addInt(StringBuilder b, int value) {
        b.append(value);
    }

    public static void addBoolean(StringBuilder b, boolean value) {
        b.append(value ? "true" : "false");
    }

    public static void addBoolean(StringBuilder b, Boolean value) {
        b.append(value != null ? value.toString() : "null");
    }

    /** A number; whole numbers are written without a decimal part. */
    public static void addNumber(StringBuilder b, Number value) {
        if (value == null) {
            b.append("null");
            return;
        }
        double d = value.doubleValue();
        // Whole values lose the decimal part: 3.0 gives 3 and 2.5 stays 2.5. Infinity is kept out
        // of the long path.
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            b.append(value.longValue());
        } else {
            b.append(d);
        }
    }

    /** A line break in the markup (outside any text). */
    public static void writeln(ResponseWriter w) throws IOException {
        // Raw write: not escaped and not part of any element's text.
        w.write('\n');
    }

    /** Closes the start tag being written, then writes a line break. */
    public static void writelnAfterStartTag(ResponseWriter w) throws IOException {
        // Writing empty text makes the writer close the pending start tag, so the newline lands
        // after the '>' and not inside the tag.
        w.writeText("", null);
        w.write('\n');
    }

    /** A line break as text of the current element. */
    public static void writeTextln(ResponseWriter w) throws IOException {
        w.writeText("\n", null);
    }

    public static void writeTextBlank(ResponseWriter w) throws IOException {
        // A single blank written as text of the current element.
        w.writeText(" ", null);
    }

    public static void writeTextBlank(ResponseWriter w, int count) throws IOException {
        // Zero writes empty text; a negative count throws NegativeArraySizeException.
        StringBuilder b = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            b.append(' ');
        }
        w.writeText(b.toString(), null);
    }
}
