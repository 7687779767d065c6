/*
 * Turns a value into JSON text by asking a JsonFactory what kind each value is and recursing
 * through objects and arrays. The static toJson creates a fresh StringGenerator, writes one value
 * into its builder and returns the text. The builder and the nesting depth are the only state;
 * calling toJson again on the same StringGenerator appends to the text already written.
 */
package com.ibm.commons.util.io.json;

import java.io.IOException;
import java.util.Iterator;

/**
 * Writes values as JSON text, reading them through a JsonFactory.
 */
public class JsonGenerator {

    public static String toJson(JsonFactory factory, Object value) throws JsonException, IOException {
        // Defaults to indented output, with two spaces per object level and a line break before
        // each member.
        return toJson(factory, value, false);
    }

    /** Compact text has no spaces or line breaks. */
    public static String toJson(JsonFactory factory, Object value, boolean compact) throws JsonException, IOException {
        StringGenerator g = new StringGenerator(factory, compact);
        g.toJson(value);
        return g.toString();
    }

    /**
     * Writes JSON into a string builder. The structure is written to "b" directly; the content of
     * strings goes through out(char), which subclasses may change to escape differently.
     */
    public static class StringGenerator {

        protected final StringBuilder b = new StringBuilder();
        private final JsonFactory factory;
        private final boolean compact;
        /**
         * Current object nesting depth, used by newLine for indentation; arrays do not change it.
         */
        private int level;

        public StringGenerator(JsonFactory factory, boolean compact) {
            this.factory = factory;
            this.compact = compact;
        }

        public void toJson(Object value) throws IOException, JsonException {
            // Kinds are tested in a fixed order with strings last, because a factory such as the
            // extended JsonJavaFactory reports any other non-null object as a string.
            if (factory.isNull(value)) {
                b.append("null");
            } else if (factory.isBoolean(value)) {
                b.append(factory.getBoolean(value) ? "true" : "false");
            } else if (factory.isNumber(value)) {
                double d = factory.getNumber(value);
                // Whole numbers below 1e15 in size print without a fraction, so 3.0 gives 3, while
                // 2.5 gives 2.5 and 1e15 gives 1.0E15 through Java's double text; NaN fails the
                // equality and prints as NaN.
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                    b.append((long) d);
                } else {
                    b.append(d);
                }
            } else if (factory.isObject(value)) {
                writeObject(value);
            } else if (factory.isArray(value)) {
                writeArray(value);
            } else if (factory.isString(value)) {
                writeString(factory.getString(value));
            } else {
                throw new JsonException(null, "Cannot write a {0} as JSON", value.getClass().getName());
            }
        }

        protected void writeString(String s) throws IOException {
            b.append('"');
            out(s);
            b.append('"');
        }

        protected void startObject(Object object) throws IOException, JsonException {
            b.append('{');
        }

        protected void endObject(Object object) throws IOException, JsonException {
            b.append('}');
        }

        private void writeObject(Object object) throws IOException, JsonException {
            startObject(object);
            // Raised before the members so each starts on a line indented one step deeper, and
            // lowered before the closing line so the brace lines up with the opening one.
            level++;
            boolean first = true;
            for (Iterator<String> it = factory.iterateObjectProperties(object); it.hasNext();) {
                String name = it.next();
                if (!first) {
                    b.append(',');
                }
                first = false;
                newLine();
                writeString(name);
                b.append(compact ? ":" : ": ");
                toJson(factory.getProperty(object, name));
            }
            level--;
            // An object without members stays as {} with no line break inside it.
            if (!first) {
                newLine();
            }
            endObject(object);
        }

        private void writeArray(Object array) throws IOException, JsonException {
            b.append('[');
            boolean first = true;
            for (Iterator<Object> it = factory.iterateArrayValues(array); it.hasNext();) {
                if (!first) {
                    // Array elements never get line breaks, only a space after the comma when not
                    // compact; a nested object inside still breaks lines at its own level.
                    b.append(compact ? "," : ", ");
                }
                first = false;
                toJson(it.next());
            }
            b.append(']');
        }

        private void newLine() {
            if (!compact) {
                b.append('\n');
                for (int i = 0; i < level; i++) {
                    b.append("  ");
                }
            }
        }

        /** Writes a character of a string's content, escaped for JSON. */
        public void out(char c) throws IOException {
            switch (c) {
            case '"': b.append("\\\""); break;
            case '\\': b.append("\\\\"); break;
            case '\b': b.append("\\b"); break;
            case '\f': b.append("\\f"); break;
            case '\n': b.append("\\n"); break;
            case '\r': b.append("\\r"); break;
            case '\t': b.append("\\t"); break;
            default:
                if (c < ' ') {
                    // Other control characters become a backslash, u and four lowercase hex
                    // digits, so char 1 gives 0001 after the u; everything from space upward,
                    // including non-ASCII, is copied as is.
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
        }

        public void out(String s) throws IOException {
            for (int i = 0; i < s.length(); i++) {
                out(s.charAt(i));
            }
        }

        @Override
        public String toString() {
            return b.toString();
        }
    }
}
