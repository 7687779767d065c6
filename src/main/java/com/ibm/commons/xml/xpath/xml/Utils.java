/*
 * Builds a namespace context for DOM XPath from the xmlns attributes of an element and its
 * ancestor elements. The prefix map is filled once, innermost element first, and the returned
 * anonymous context answers every lookup from that snapshot.
 */
package com.ibm.commons.xml.xpath.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ibm.commons.xml.NamespaceContext;

/**
 * XPath helpers for DOM documents.
 */
public class Utils {

    /** The namespace declarations in scope at the element, as a namespace context. */
    public static NamespaceContext getNamespaceContext(Element element) {
        final Map<String, String> byPrefix = new LinkedHashMap<String, String>();
        // The walk stops at the first parent that is not an element, such as the document node, so
        // only element attributes are read.
        for (Node n = element; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                String name = a.getName();
                // "xmlns" declares the default namespace, stored under the empty prefix; "xmlns:p"
                // gives prefix "p"; any other attribute gives null and is skipped.
                String prefix = name.equals("xmlns") ? "" : name.startsWith("xmlns:") ? name.substring(6) : null;
                // Nearer declarations win: for <a xmlns:p="u1"><b xmlns:p="u2"/></a> read from b,
                // p maps to u2 because b is visited first.
                if (prefix != null && !byPrefix.containsKey(prefix)) {
                    byPrefix.put(prefix, a.getValue());
                }
            }
        }
        return new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                String uri = byPrefix.get(prefix);
                // An unknown prefix gives the empty string, not null.
                return uri != null ? uri : "";
            }

            public String getPrefix(String uri) {
                for (Map.Entry<String, String> e : byPrefix.entrySet()) {
                    if (e.getValue().equals(uri)) {
                        return e.getKey();
                    }
                }
                return null;
            }

            public Iterator<String> getPrefixes(String uri) {
                List<String> l = new ArrayList<String>();
                for (Map.Entry<String, String> e : byPrefix.entrySet()) {
                    if (e.getValue().equals(uri)) {
                        l.add(e.getKey());
                    }
                }
                return l.iterator();
            }

            public Iterator getPrefixes() {
                return byPrefix.keySet().iterator();
            }
        };
    }
}
