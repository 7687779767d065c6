package com.ibm.commons.xml.xpath;

/**
 * Creates XPath expressions for the kind of data it knows.
 */
public abstract class XPathExpressionFactory {

    /** True when the object is data this factory's expressions can run on. */
    public abstract boolean isValidDataContext(Object context);

    /**
     * With cache set, the same text may give back one shared expression.
     */
    public abstract XPathExpression createExpression(Object context, String xpath, boolean cache) throws XPathException;
}
