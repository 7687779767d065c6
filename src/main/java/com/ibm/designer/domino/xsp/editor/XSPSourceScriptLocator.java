package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.xpath.xml.Utils;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.etools.xve.internal.selection.SelectionSyncUtil;
import com.ibm.etools.xve.selection.XMLNodeList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.swt.graphics.Point;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Maps a debugger stack frame and an XPath to the script's node and its offset range in the page
 * source.
 */
public class XSPSourceScriptLocator {

	static final Point POINT_INVALID = new Point(-1, -1);

	public static class Loc {
		final Node node;
		final String script;
		final int start, length;

		Loc(Node node, String script, int start, int length) {
			this.node = node;
			this.script = script;
			// Any negative start or length is stored as -1.
			this.start = start < 0 ? -1 : start;
			this.length = length < 0 ? -1 : length;
		}
	}

	// the view is needed to define the scope of the XPath expression
	// the XPath is actually defined not within the whole xml resource, but
	// rather within the scope defined by the top parent view tag for the node
	// referenced in the top XPath element
	public Loc getLocation(Document document, IStackFrame frame, String xpath) {

		// find the view element
		NodeList nl = document.getElementsByTagNameNS("http://www.ibm.com/xsp/core", "view");
		if (nl.getLength() == 0) {
			return null;
		}
		Node topNode = nl.item(0);
		
		// a component ID, not the component type
		String viewId = null;
		
		String xpathOriginal = xpath;
		// A leading segment is taken as a component id; "panel1/a/b" tries "a/b" under the single
		// element whose id is "panel1".
		String[] elements = xpath.split("/");
		if (elements.length > 1) {
			viewId = elements[0];
			xpath = xpath.substring(viewId.length() + 1);
			List<Node> list = findNodesWithID(topNode, null, viewId);
			// With no match, or with several, the whole XPath is evaluated from the view element.
			if (list.size() == 1) {
				// we have a candidate parent to limit the scope within the XPath expression
				topNode = list.get(0);
			}
			else {
				// revert back to the original
				// XPath expression if either no or multiple choice 
				xpath = xpathOriginal;
			}
		}
		
		if (StringUtil.isEmpty(xpath)) {
			// edge case: nothing to evaluate
			DesignerLoggerAdapter.XPAGES_LOG.info("empty XPath for debugger source location");
			return null;
		}
	
		try {
			Node n = DOMUtil.createXPath(xpath)
					.eval(topNode, Utils.getNamespaceContext(topNode.getOwnerDocument().getDocumentElement()))
					.getSingleNode();
			if (n == null) {
				return null;
			}

			// the DOM node with the script property
			n = getScriptNode(n);
			String script = n.getNodeValue(); // e.g "#{javascript:1 + 1}"

			// n can be either an element or an attribute node of an element
			// the method used for getting the source location below does not
			// work for attribute nodes, so using its owner element instead
			Node n_ = n;
			// Only detached attribute nodes are swapped for their owner element before the source
			// range is computed.
			if (n_.getParentNode() == null && n_.getNodeType() == Node.ATTRIBUTE_NODE) {
				n_ = ((Attr)n_).getOwnerElement();
			}
			// get the source offset (without script offset inclusion) and length
			// despite its name, the start variable is in fact the offset
			XMLNodeList nl_ = new XMLNodeList();
			nl_.appendNode(n_);
			Point loc = SelectionSyncUtil.convertDesignToSourceSelection(nl_, null);
			int start = loc.x;
			// The conversion returns the start and end offsets as x and y, so the length is y
			// minus x.
			int length = loc.y - loc.x;

			try {
				// script offset inclusion
				Point locDI = getScriptOffset(script, frame.getLineNumber());
				// POINT_INVALID is compared by identity, which holds because getScriptOffset
				// returns that same instance.
				if (locDI != null && locDI != POINT_INVALID) {
					start += locDI.x;
					// With a script line, the range narrows to that single line: the start is
					// shifted, and the length becomes the line's length.
					length = locDI.y;
				}
			} 
			catch (DebugException e) {
				e.printStackTrace();
			}
			
			return new Loc(n, script, start, length);
		} 
		catch (XMLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// find the element nodes with the given ID within the subtree
	// of the given node (breadth first)
	List<Node> findNodesWithID(Node subtree, String nsUri, String nodeName) {
		List<Node> list = new ArrayList<Node>();
		String propName = "id";
		
		if (subtree == null) {
			return list;
		}
			
		Node currentNode = null;
		Node childNode = null;
		List<Node> children = new ArrayList<Node>();
		children.add(subtree);
		while (!children.isEmpty()) {
			currentNode = children.remove(0);
			childNode = currentNode.getFirstChild();	
			while (childNode != null) {
				if (Node.ELEMENT_NODE == childNode.getNodeType()) {
					children.add(childNode);
				}
				childNode = childNode.getNextSibling();
			}
			
			if (nsUri == null || nodeName == null || XPagesDOMUtil.isComponent(null, nsUri, nodeName)) {
				if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap attrs = currentNode.getAttributes();
					if (attrs != null) {
						Node node = attrs.getNamedItem(propName);
						if (node != null) {
							if (nodeName.equals(node.getNodeValue())) {
								list.add(currentNode);
							}
						} 
					}
				}
			}
		}

		return list;
	}
	
	// return Point structure with its 'x' field having the offset
	// and its 'y' field its length
	private Point getScriptOffset(String script, int line) {

		if (script == null) {
			return POINT_INVALID;
		}

		String scriptLines[] = script.split("\n");
		// The line is 1-based, and lines past the last line of the script are rejected.
		if (line <= 0 || line > scriptLines.length) {
			return POINT_INVALID; // offset & length
		}

		int offset = 0;
		// Example: lines "ab" and "cde" with line 2 give an offset of 3, and then the CDATA prefix
		// length is added.
		for (int i = 0; i < line - 1; i++) {
			offset += scriptLines[i].length() + 1; // +1 for the line break
		}
	
		// skip the leading "<![CDATA["
		String CDATA_START = "<![CDATA[";
		offset += CDATA_START.length(); 
			
		return new Point(offset, scriptLines[line - 1].length());
	}

	// find the node holding the "#{javascript:" script,
	// falling back to the given node itself
	Node getScriptNode(Node node) {
		Node n = recurse(node);
		return n == null ? node : n;
	}

	/**
	 * Depth-first, in document order; returns the first node whose value starts with the
	 * javascript prefix, or null.
	 */
	Node recurse(Node node) {
		
		Node retval = null;
		if (node == null) {
			return retval;
		}
		
		String at = node.getNodeValue();
		if (at == null || !at.startsWith("#{javascript:")) {
			NodeList nodes = node.getChildNodes();
			for (int i = 0; i < nodes.getLength(); ++i) {
				Node n = nodes.item(i);
				Node found = recurse(n);
				if (found != null) {
					return found;
				}
			}
			// keep on looking
			return retval;
		}
		
		// found it, same Node as input
		retval = node;
		return retval;
	}
}
