/*
 * Static helpers that map a text offset in a WST structured XML document to DOM nodes, and then to
 * a text region for a hyperlink. getCurrentNode finds the node covering an offset,
 * getCurrentAttrNode narrows an element to the attribute covering that offset, and
 * getHyperlinkRegion turns an element or attribute into the span to mark. No state is kept between
 * calls.
 */
package com.ibm.designer.domino.xsp.api.util;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLHyperlinkDetector {

	public static Attr getCurrentAttrNode(Node selected, int offset) {
		Attr attr = null;

		// Only nodes that implement IndexedRegion carry offsets; any other node, or an offset
		// outside the node, yields null.
		if (selected instanceof IndexedRegion){
			IndexedRegion node = (IndexedRegion) selected;
			if (node.contains(offset)){
				
				if (selected.hasAttributes()){ // For every ELEMENT Node, check attributes
				    NamedNodeMap attrs = selected.getAttributes(); // Get all attributes
				    
				    // The first attribute whose range contains the offset wins. An offset on the
				    // tag name or between attributes gives null.
				    for (int i = 0; i < attrs.getLength(); i++){
					    node = (IndexedRegion) attrs.item(i);
					    
					    if (node.contains(offset)){
					        attr = (Attr) attrs.item(i);// Yes! The current offset is inside the node -> this is what we're looking for!
					        break;
					    }
				    }
				}
				
			}
		}
		return attr;
	}
	
	public static Node getCurrentNode(IDocument document, int offset) {
		IndexedRegion node = null;
		Node selected = null;
		IStructuredModel model= null;
		try {
			// A model obtained with getExistingModelForRead must be released, and the finally
			// block ensures this even if the lookup throws. When no model exists for the document,
			// the result is null.
			model= StructuredModelManager.getModelManager().getExistingModelForRead(document);
			if (model != null) {
				node= model.getIndexedRegion(offset);
				if (node == null) {
					// Retrying one position back lets an offset sitting just past a node's end
					// still resolve to that node.
					node= model.getIndexedRegion(offset - 1);
				}
			}
		} finally {
			if (model != null) {
				model.releaseFromRead();
			}
		}
		if (node instanceof Node) {
			selected = (Node) node;
		}
		return selected;
	}
	
	public static IRegion getHyperlinkRegion(Node node, int offset) {
		Region region = null;
		if (node != null) {
			switch (node.getNodeType()) {
				case Node.ELEMENT_NODE: {
					IDOMNode xmlNode= (IDOMNode) node;
					String tagName= xmlNode.getNodeName();
					// Default start and length for the case where we get nonsense out of the DOM:
					int start= xmlNode.getStartOffset();
					Node child= xmlNode.getLastChild();
					int end= offset;
					if (child != null) {
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							end= ((IDOMNode) child).getEndOffset();
						}
						if (child.getNodeType() == Node.TEXT_NODE)  {
							end= ((IDOMText) child).getEndOffset();
						}
					}
					// An end before the offset means the caret is past the content, so the region
					// moves to the end tag. For "<a>x</a>" at offset 6, the text ends at 4, so
					// start becomes 4 and the region is (4, 1).
					if (end < offset) {
						start= xmlNode.getEndStructuredDocumentRegion().getStartOffset();
					}
					region = new Region(start, tagName.length());
					break;
				}
				case Node.ATTRIBUTE_NODE: {
					IDOMAttr attrNode= (IDOMAttr) node;
					int offsetNode= attrNode.getStartOffset();
					// The region spans the whole attribute, name through value. An attribute
					// without a value region gives null.
					if (attrNode.getValueRegion() != null) {
						int length= attrNode.getEndOffset() - attrNode.getStartOffset();
						return new Region(offsetNode, length);
					}
					return null;
				}
			}
		}
		// Any other node type, or a null node, returns null.
		return region;
	}
}
