package com.ibm.commons.xml.xpath;

import com.ibm.commons.xml.XMLException;

/**
 * An XPath expression that cannot be compiled or evaluated.
 */
public class XPathException extends XMLException {

    private static final long serialVersionUID = 1L;

    public XPathException(Throwable cause, String msg, Object... params) {
        // Placeholders are filled as in XMLException; the cause may be null.
        super(cause, msg, params);
    }
}
