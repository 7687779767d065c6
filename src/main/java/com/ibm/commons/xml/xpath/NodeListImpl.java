/*
 * A DOM NodeList filled through ArrayList methods; item returns null for an index outside 0 to
 * size-1 rather than throwing.
 */
package com.ibm.commons.xml.xpath;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList that can be filled.
 */
public class NodeListImpl extends ArrayList<Node> implements NodeList {

    private static final long serialVersionUID = 1L;

    public Node item(int index) {
        return index >= 0 && index < size() ? get(index) : null;
    }

    public int getLength() {
        return size();
    }
}
