/*
 * Makes XPath expressions that run on DOM nodes by handing evaluation, node creation, value
 * setting and context pushing to DOMUtil. The shared instance can cache expressions by their text;
 * each Expression keeps only that text and casts the data object it receives to a Node.
 */
package com.ibm.commons.xml.xpath.xml;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.NamespaceContext;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.commons.xml.xpath.XPathExpression;
import com.ibm.commons.xml.xpath.XPathExpressionFactory;

/**
 * XPath expressions over DOM nodes (through DOMUtil).
 */
public class XmlXPathExpressionFactory extends XPathExpressionFactory {

    public static final XmlXPathExpressionFactory instance = new XmlXPathExpressionFactory();

    /**
     * Keyed by the XPath text alone, so the context passed to createExpression does not change
     * which instance is returned.
     */
    private final Map<String, XPathExpression> cache = new HashMap<String, XPathExpression>();

    public boolean isValidDataContext(Object context) {
        return context instanceof Node;
    }

    public XPathExpression createExpression(Object context, String xpath, boolean useCache) throws XPathException {
        if (!useCache) {
            return new Expression(xpath);
        }
        // Locking the map makes the lookup and the insert one step, so two threads asking for the
        // same text get the same instance.
        synchronized (cache) {
            XPathExpression e = cache.get(xpath);
            if (e == null) {
                e = new Expression(xpath);
                cache.put(xpath, e);
            }
            return e;
        }
    }

    /** An XPath expression on DOM nodes. */
    public static class Expression extends XPathExpression {

        public Expression(String xpath) {
            super(xpath);
        }

        public XResult eval(Object node, NamespaceContext namespaces) throws XPathException {
            return DOMUtil.evaluateXPath((Node) node, getExpression(), namespaces);
        }

        public void setValue(Object node, Object value, NamespaceContext namespaces, boolean create) throws XPathException {
            try {
                Node target = eval(node, namespaces).getSingleNode();
                // With create set and an empty selection, DOMUtil.createNodes is asked to build
                // the path of the expression from the starting node.
                if (target == null && create) {
                    target = DOMUtil.createNodes((Node) node, getExpression());
                }
                if (target == null) {
                    throw new XPathException(null, "The XPath {0} selects no node", getExpression());
                }
                // The value is written as its toString text; a null value is passed on as null.
                DOMUtil.setTextValue(target, value != null ? value.toString() : null, false);
            } catch (XPathException e) {
                throw e;
            } catch (XMLException e) {
                throw new XPathException(e, "Cannot set the value of {0}", getExpression());
            }
        }

        public boolean isReadOnly(Object node) {
            return false;
        }

        public boolean supportsXPathContext() {
            return true;
        }

        public void pushXPathContext(Object node) throws XPathException {
            try {
                // The owner document, not the node itself, receives the context, so any node of
                // the same document pushes and pops the same context.
                DOMUtil.pushXPathContext(DOMUtil.getOwnerDocument((Node) node), getExpression());
            } catch (XPathException e) {
                throw e;
            } catch (XMLException e) {
                throw new XPathException(e, "Cannot push the context {0}", getExpression());
            }
        }

        public void popXPathContext(Object node) throws XPathException {
            DOMUtil.popXPathContext(DOMUtil.getOwnerDocument((Node) node));
        }
    }
}
