/*
 * Read-only NodeList over a caller's List, kept by reference; item passes the index straight to
 * List.get, so an out-of-range index throws IndexOutOfBoundsException.
 */
package com.ibm.designer.domino.xsp.internal.dom;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * NodeListImpl
 * 
 * @see Node
 * @see NodeImpl
 */
public class NodeListImpl implements NodeList {
	private List _nodes;
    
	public NodeListImpl(List nodes) {
	    _nodes = nodes;
	}
    
    public int getLength() {
        return _nodes.size();
    }

    public Node item(int index) {
        return (Node) _nodes.get(index);
    }
}
