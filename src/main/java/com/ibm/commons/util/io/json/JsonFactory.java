/*
 * Defines the two-way bridge between JSON text and a caller's object model. JsonParser calls only
 * the create methods and setProperty, while JsonGenerator calls only the is, get and iterate
 * methods plus getProperty.
 */
package com.ibm.commons.util.io.json;

import java.util.Iterator;
import java.util.List;

/**
 * Maps JSON values to objects and back: the parser builds values through it and the generator
 * reads them through it.
 */
public interface JsonFactory {

    Object createNull() throws JsonException;

    Object createString(String value) throws JsonException;

    Object createNumber(double value) throws JsonException;

    Object createBoolean(boolean value) throws JsonException;

    /**
     * The parser calls this before reading any member, passing the enclosing container and name,
     * or null for both at the top level; members arrive later through setProperty.
     */
    Object createObject(Object parent, String property) throws JsonException;

    /**
     * Called only after every element has been read, with the parser's list of the already built
     * values.
     */
    Object createArray(Object parent, String property, List<Object> values) throws JsonException;

    void setProperty(Object parent, String property, Object value) throws JsonException;

    Object getProperty(Object parent, String property) throws JsonException;

    boolean isNull(Object value) throws JsonException;

    boolean isString(Object value) throws JsonException;

    boolean isNumber(Object value) throws JsonException;

    boolean isBoolean(Object value) throws JsonException;

    boolean isObject(Object value) throws JsonException;

    boolean isArray(Object value) throws JsonException;

    String getString(Object value) throws JsonException;

    double getNumber(Object value) throws JsonException;

    boolean getBoolean(Object value) throws JsonException;

    Iterator<String> iterateObjectProperties(Object object) throws JsonException;

    Iterator<Object> iterateArrayValues(Object array) throws JsonException;
}
