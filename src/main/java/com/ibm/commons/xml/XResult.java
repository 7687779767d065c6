/*
 * Wraps an XPath evaluation as either one scalar value or a list of nodes, never both. The two
 * factory methods pick the type code, and the getters convert on demand: text comes from the value
 * or the first node, numbers and dates are read from that text when no such value is held, and
 * booleans from the value, text or node count.
 */
package com.ibm.commons.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

import com.ibm.commons.xml.util.XMIConverter;

/**
 * The result of an XPath evaluation: nothing, a value (string, boolean, number, date) or nodes.
 * The value of nodes is the text of the first one.
 */
public class XResult {

    /**
     * Type codes returned by getValueType.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_BOOLEAN = 2;
    public static final int TYPE_NUMBER = 3;
    public static final int TYPE_SINGLENODE = 4;
    public static final int TYPE_MULTIPLENODES = 5;
    public static final int TYPE_DATE = 6;

    private final int type;
    private final Object value;
    private final List<Node> nodes;

    private XResult(int type, Object value, List<Node> nodes) {
        this.type = type;
        this.value = value;
        this.nodes = nodes;
    }

    public static XResult fromValue(Object v) {
        if (v == null) {
            return new XResult(TYPE_EMPTY, null, Collections.<Node>emptyList());
        }
        // Checks run Boolean, Number, Date and then count anything else as a string, so an Integer
        // 3 is NUMBER and a Character is STRING.
        int t = v instanceof Boolean ? TYPE_BOOLEAN : v instanceof Number ? TYPE_NUMBER : v instanceof Date ? TYPE_DATE : TYPE_STRING;
        return new XResult(t, v, Collections.<Node>emptyList());
    }

    public static XResult fromNodes(List<Node> nodes) {
        // The list is kept as given: zero nodes gives EMPTY, one gives SINGLENODE and two or more
        // give MULTIPLENODES; value stays null, so isValue is false.
        int t = nodes.isEmpty() ? TYPE_EMPTY : nodes.size() == 1 ? TYPE_SINGLENODE : TYPE_MULTIPLENODES;
        return new XResult(t, null, nodes);
    }

    public int getValueType() {
        return type;
    }

    public boolean isEmpty() {
        return type == TYPE_EMPTY;
    }

    public boolean isValue() {
        return value != null;
    }

    public boolean isMultiple() {
        return type == TYPE_MULTIPLENODES;
    }

    public Object[] getNodes() {
        return nodes.toArray();
    }

    public Iterator<Node> getNodeIterator() {
        return nodes.iterator();
    }

    /** The first node, or null. */
    public Node getSingleNode() throws XMLException {
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /** The text of a value, or of the first node; null when empty. */
    public String getStringValue() throws XMLException {
        return text();
    }

    private String text() {
        if (value instanceof Date) {
            return XMIConverter.composeDate(((Date) value).getTime());
        }
        // Whole doubles lose the fraction, so 3.0 gives 3 and 2.5 stays 2.5; NaN fails the
        // equality and prints NaN.
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return Long.toString(((Double) value).longValue());
        }
        if (value != null) {
            return value.toString();
        }
        return nodes.isEmpty() ? null : DOMUtil.getText(nodes.get(0));
    }

    /** The text of each node (or the one value). */
    public String[] getValues() {
        if (value != null || nodes.isEmpty()) {
            // A value yields a one-element array; an empty result yields an empty array.
            return value != null ? new String[] { text() } : new String[0];
        }
        List<String> l = new ArrayList<String>();
        for (Node n : nodes) {
            l.add(DOMUtil.getText(n));
        }
        return l.toArray(new String[l.size()]);
    }

    public double getNumberValue() throws XMLException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String s = getStringValue();
        try {
            // Text is trimmed before parsing, so ' 42 ' gives 42.0; no text, or text that is not a
            // number, gives NaN.
            return s != null ? Double.parseDouble(s.trim()) : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public boolean getBooleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Numbers are true when not zero, other values when their text is not empty, and node
            // results when there is at least one node, whatever its text.
            return ((Number) value).doubleValue() != 0;
        }
        return value != null ? value.toString().length() > 0 : !nodes.isEmpty();
    }

    /** A date value, or the first node's text read as an XMI date; null when none. */
    public Date getDateValue() throws XMLException {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // A number is taken as milliseconds since the epoch.
            return new Date(((Number) value).longValue());
        }
        return XMIConverter.parseUtilDate(getStringValue());
    }
}
