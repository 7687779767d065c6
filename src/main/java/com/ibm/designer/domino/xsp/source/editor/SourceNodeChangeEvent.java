package com.ibm.designer.domino.xsp.source.editor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * An event which captures the changes to the old, new, and some parent nodes resulting from
 * a notifyChanged to SourceNodeListener.
 */
public class SourceNodeChangeEvent {
	/**
	 * The new subnode that caused the notifyChanged, used when nodes have been added to parents.
	 */
	public Node newNode;
	
	/**
	 * The old subnode removed causing the notifyChanged, used when nodes have been deleted from parents.
	 */
	public Node oldNode;
	
	/**
	 * The root node being listened to, must be a parent of, the same as, or a child in a parent, of
	 * the newNode or oldNode (depending upon the situation). I.e. the smallest piece of logically independent
	 * markup in the document, for example, to render successfully.
	 */
	public Node rootNode;

	/**
	 * Returns a list of all the non-null nodes, with rootNode being last, otherwise in the order of declarations.
	 * @return (newNode, oldNode, rootNode) order, those that are null not included.
	 */
	public List<Node> getNodes() {
		// The capacity is 3 because at most three nodes can be present; the list is empty when all
		// fields are null.
		List <Node>nodes = new ArrayList <Node>(3);
		if (newNode != null) nodes.add(newNode);
		if (oldNode != null) nodes.add(oldNode);
		if (rootNode != null) nodes.add(rootNode);
		return nodes;
	}

}
