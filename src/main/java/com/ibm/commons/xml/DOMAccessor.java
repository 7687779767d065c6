package com.ibm.commons.xml;

import org.w3c.dom.Node;

/**
 * Reads values under a node by XPath.
 */
public class DOMAccessor {

    /** The text the XPath selects from the node, or null when it selects nothing. */
    public static String getStringValue(Node node, String xpath) throws XMLException {
        // No namespaces are passed, so prefixes resolve through the document's selection
        // namespaces, else through the declarations in scope at the node.
        return DOMUtil.evaluateXPath(node, xpath).getStringValue();
    }

    /** True when the XPath selects a text that is a true value ("true", "yes", ...). */
    public static boolean getBooleanValue(Node node, String xpath) throws XMLException {
        return com.ibm.commons.util.StringUtil.isTrueValue(getStringValue(node, xpath));
    }
}
