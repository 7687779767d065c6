/*
 * A recursive-descent reader over one string, with a single cursor, pos, shared by all methods.
 * fromJson reads one value and then allows only whitespace to remain. value dispatches on the
 * first non-blank character and calls itself for nested values, and each factory call receives the
 * containing object and property name.
 */
package com.ibm.commons.util.io.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON text (and the JavaScript forms that pages use: single-quoted strings and unquoted
 * property names), building the values through a JsonFactory.
 */
public class JsonParser {

    public static Object fromJson(JsonFactory factory, String json) throws JsonException {
        JsonParser p = new JsonParser(factory, json);
        p.skipBlanks();
        Object v = p.value(null, null);
        p.skipBlanks();
        // Any text left after the first value, such as a second value, is rejected.
        if (p.pos < json.length()) {
            throw p.error("Unexpected text");
        }
        return v;
    }

    private final JsonFactory factory;
    private final String s;
    private int pos;

    private JsonParser(JsonFactory factory, String s) {
        this.factory = factory;
        this.s = s;
    }

    private JsonException error(String what) {
        return new JsonException(null, "{0} at position {1} of the JSON text", what, pos);
    }

    private void skipBlanks() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Running past the end anywhere, for instance in an unclosed string, surfaces as this error.
     */
    private char peek() throws JsonException {
        if (pos >= s.length()) {
            throw error("Unexpected end");
        }
        return s.charAt(pos);
    }

    private void expect(char c) throws JsonException {
        skipBlanks();
        if (peek() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private Object value(Object parent, String property) throws JsonException {
        skipBlanks();
        char c = peek();
        if (c == '{') {
            pos++;
            Object o = factory.createObject(parent, property);
            skipBlanks();
            if (peek() == '}') {
                pos++;
                return o;
            }
            while (true) {
                skipBlanks();
                String name = peek() == '"' || peek() == '\'' ? string() : identifier();
                expect(':');
                // The member's value is built completely, nested children included, before it is
                // set on the object.
                factory.setProperty(o, name, value(o, name));
                skipBlanks();
                // After a comma another name is required, so a trailing comma as in {a:1,} fails
                // in identifier on the closing brace.
                if (peek() == ',') {
                    pos++;
                    continue;
                }
                expect('}');
                return o;
            }
        }
        if (c == '[') {
            pos++;
            // Array elements get the array's own parent and property, because the array value is
            // created only after all of them are read.
            List<Object> values = new ArrayList<Object>();
            skipBlanks();
            if (peek() == ']') {
                pos++;
            } else {
                while (true) {
                    values.add(value(parent, property));
                    skipBlanks();
                    if (peek() == ',') {
                        pos++;
                        continue;
                    }
                    expect(']');
                    break;
                }
            }
            return factory.createArray(parent, property, values);
        }
        if (c == '"' || c == '\'') {
            return factory.createString(string());
        }
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
            int start = pos;
            // Scans greedily over sign, dot, exponent and digit characters and lets
            // Double.parseDouble judge the token, so 1.5e3 gives 1500.0, while 1-2 is scanned as
            // one token and rejected as a bad number.
            while (pos < s.length() && "+-.eE0123456789".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return factory.createNumber(Double.parseDouble(s.substring(start, pos)));
            } catch (NumberFormatException e) {
                throw error("Bad number");
            }
        }
        String word = identifier();
        if (word.equals("true") || word.equals("false")) {
            return factory.createBoolean(word.equals("true"));
        }
        // Both null and the JavaScript word undefined map to the factory's null.
        if (word.equals("null") || word.equals("undefined")) {
            return factory.createNull();
        }
        throw error("Unexpected word '" + word + "'");
    }

    private String identifier() throws JsonException {
        int start = pos;
        while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_' || s.charAt(pos) == '$')) {
            pos++;
        }
        // An empty name means the current character cannot start one; peek reports it, or the end
        // of the text.
        if (start == pos) {
            throw error("Unexpected character '" + peek() + "'");
        }
        return s.substring(start, pos);
    }

    private String string() throws JsonException {
        char quote = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = peek();
            pos++;
            // The string ends only at the same quote that opened it, so a double quote inside a
            // single-quoted string needs no escape.
            if (c == quote) {
                return b.toString();
            }
            if (c == '\\') {
                char e = peek();
                pos++;
                switch (e) {
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u':
                    if (pos + 4 > s.length()) {
                        throw error("Bad escape");
                    }
                    // Reads four hex digits as one UTF-16 unit, so 00e9 after backslash-u gives é.
                    b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                // Any other escaped character stands for itself, which covers quotes, backslash
                // and slash.
                default: b.append(e);
                }
            } else {
                b.append(c);
            }
        }
    }
}
