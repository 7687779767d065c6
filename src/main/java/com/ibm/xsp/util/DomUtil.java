package com.ibm.xsp.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * XML parsers for the page and config files (namespace aware, not validating) and namespace
 * look-ups.
 */
public class DomUtil {

    /** A new namespace-aware parser. */
    public static DocumentBuilder getParser() throws ParserConfigurationException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Without namespace awareness elements carry no namespace URI and prefix look-ups return
        // nothing.
        f.setNamespaceAware(true);
        f.setValidating(false);
        return f.newDocumentBuilder();
    }

    /** A parser for config files: as getParser, ignoring comments. */
    public static DocumentBuilder getConfigParser() throws ParserConfigurationException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setValidating(false);
        // Comment nodes are dropped, so config readers never meet them among the children.
        f.setIgnoringComments(true);
        return f.newDocumentBuilder();
    }

    public static Document parse(InputStream input) throws ParserConfigurationException, SAXException, IOException {
        // A new parser for each call, as a DocumentBuilder must not be used by several threads at
        // once.
        return getParser().parse(input);
    }

    /** The namespace bound to the prefix at the element (declared there or on a parent), or null. */
    public static String getNamespaceForPrefix(Element element, String prefix) {
        // An empty prefix is passed as null, which DOM takes as the default namespace.
        return element.lookupNamespaceURI(prefix == null || prefix.length() == 0 ? null : prefix);
    }
}
