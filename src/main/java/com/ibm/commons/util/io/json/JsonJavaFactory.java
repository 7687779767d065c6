/*
 * Maps JSON onto plain Java values for both reading and writing. When parsing, objects become new
 * JsonJavaObject maps, arrays stay as the parser's own list and numbers become Double. When
 * writing, the kind of each value is found through instanceof checks, and the extended flag only
 * changes isString.
 */
package com.ibm.commons.util.io.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.ibm.commons.xml.util.XMIConverter;

/**
 * JSON values as Java objects: objects are JsonJavaObject maps (any Map when writing), arrays are
 * lists (any collection or array when writing), and strings, numbers (Double) and booleans are
 * the Java ones. The "Ex" instance also writes other objects as strings and dates as XMI text.
 */
public class JsonJavaFactory implements JsonFactory {

    /**
     * Shared instances without mutable state; the second has the extended flag on.
     */
    public static final JsonJavaFactory instance = new JsonJavaFactory();
    public static final JsonJavaFactory instanceEx = new JsonJavaFactory(true);

    private final boolean extended;

    public JsonJavaFactory() {
        this(false);
    }

    protected JsonJavaFactory(boolean extended) {
        this.extended = extended;
    }

    public Object createNull() {
        return null;
    }

    public Object createString(String value) {
        return value;
    }

    public Object createNumber(double value) {
        return value;
    }

    public Object createBoolean(boolean value) {
        return value;
    }

    public Object createObject(Object parent, String property) throws JsonException {
        // Parent and property are ignored; every parsed object is a new empty JsonJavaObject
        // filled later through setProperty.
        return new JsonJavaObject();
    }

    public Object createArray(Object parent, String property, List<Object> values) throws JsonException {
        // Returns the list the parser built, without copying it.
        return values;
    }

    @SuppressWarnings("unchecked")
    public void setProperty(Object parent, String property, Object value) throws JsonException {
        // JsonObject is tested before Map, so a JsonJavaObject, which is both, goes through
        // putJsonProperty.
        if (parent instanceof JsonObject) {
            ((JsonObject) parent).putJsonProperty(property, value);
        } else if (parent instanceof Map) {
            ((Map<String, Object>) parent).put(property, value);
        } else {
            throw new JsonException(null, "Cannot set the property {0} of {1}", property, parent);
        }
    }

    public Object getProperty(Object parent, String property) throws JsonException {
        if (parent instanceof JsonObject) {
            return ((JsonObject) parent).getJsonProperty(property);
        }
        if (parent instanceof Map) {
            return ((Map<?, ?>) parent).get(property);
        }
        throw new JsonException(null, "Cannot read the property {0} of {1}", property, parent);
    }

    public boolean isNull(Object value) {
        return value == null;
    }

    public boolean isString(Object value) throws JsonException {
        // With extended on, any non-null value that is not a number, boolean, map, collection or
        // array counts as a string, so the generator writes it via getString; without it such
        // values make the generator throw.
        return value instanceof String || value instanceof Character
                || (extended && !isNumber(value) && !isBoolean(value) && !isObject(value) && !isArray(value) && value != null);
    }

    public boolean isNumber(Object value) {
        return value instanceof Number;
    }

    public boolean isBoolean(Object value) {
        return value instanceof Boolean;
    }

    public boolean isObject(Object value) throws JsonException {
        return value instanceof JsonObject || value instanceof Map;
    }

    public boolean isArray(Object value) {
        // Primitive arrays such as int[] count as arrays too.
        return value instanceof Collection || (value != null && value.getClass().isArray());
    }

    public String getString(Object value) {
        if (value instanceof Date) {
            return XMIConverter.composeDate(((Date) value).getTime());
        }
        // A Character becomes a one-character string; in extended mode other objects use their
        // toString.
        return value.toString();
    }

    public double getNumber(Object value) {
        // Any Number subclass is accepted, so an Integer 5 is written as 5.
        return ((Number) value).doubleValue();
    }

    public boolean getBoolean(Object value) {
        return (Boolean) value;
    }

    @SuppressWarnings("unchecked")
    public Iterator<String> iterateObjectProperties(Object object) throws JsonException {
        if (object instanceof JsonObject) {
            return ((JsonObject) object).getJsonProperties();
        }
        List<String> names = new ArrayList<String>();
        // Keys of a plain Map are turned into text with String.valueOf and collected up front into
        // a list.
        for (Object k : ((Map<Object, Object>) object).keySet()) {
            names.add(String.valueOf(k));
        }
        return names.iterator();
    }

    @SuppressWarnings("unchecked")
    public Iterator<Object> iterateArrayValues(Object array) {
        if (array instanceof Collection) {
            return ((Collection<Object>) array).iterator();
        }
        // Object arrays are viewed as a list without copying; primitive arrays fall through and
        // are boxed element by element through reflection.
        if (array instanceof Object[]) {
            return Arrays.asList((Object[]) array).iterator();
        }
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < Array.getLength(array); i++) {
            l.add(Array.get(array, i));
        }
        return l.iterator();
    }
}
