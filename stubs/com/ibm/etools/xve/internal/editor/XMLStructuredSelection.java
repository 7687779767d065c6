/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.editor.IXMLStructuredSelection;

public class XMLStructuredSelection extends StructuredSelection implements IXMLStructuredSelection {

	private final Range range;
	private final NodeList nodeList;

	public XMLStructuredSelection(Range range, NodeList nodeList) {
		super(nodes(range, nodeList));
		this.range = range;
		this.nodeList = nodeList;
	}

	private static List<Node> nodes(Range range, NodeList nodeList) {
		List<Node> l = new ArrayList<Node>();
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				l.add(nodeList.item(i));
			}
		} else if (range != null) {
			l.add(range.getStartContainer());
		}
		return l;
	}

	public Range getRange() {
		return range;
	}

	public NodeList getNodeList() {
		return nodeList;
	}

	public Node getFocusedNode() {
		return (Node) getFirstElement();
	}
}
