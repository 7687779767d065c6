package com.ibm.commons.xml.xpath;

import com.ibm.commons.xml.NamespaceContext;
import com.ibm.commons.xml.XResult;

/**
 * A compiled XPath expression over some kind of data (such as DOM documents).
 */
public abstract class XPathExpression {

    /**
     * Kept as given; toString returns it, so an expression prints as its source text.
     */
    private final String expression;

    protected XPathExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    /** Evaluates the expression from the node (or document, or data object). */
    public abstract XResult eval(Object node, NamespaceContext namespaces) throws XPathException;

    /** Sets the value of what the expression selects; when create, missing nodes are created first. */
    public abstract void setValue(Object node, Object value, NamespaceContext namespaces, boolean create) throws XPathException;

    /**
     * True when setValue cannot write to the data.
     */
    public abstract boolean isReadOnly(Object node);

    /** True when the data keeps a context that relative expressions start from. */
    public abstract boolean supportsXPathContext();

    /** Makes what the expression selects the context of the data. */
    public abstract void pushXPathContext(Object node) throws XPathException;

    /**
     * Each pushed XPathContext keeps its parent, so contexts form a stack and each pop undoes the
     * latest push.
     */
    public abstract void popXPathContext(Object node) throws XPathException;

    @Override
    public String toString() {
        return expression;
    }
}
