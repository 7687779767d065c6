/*
 * Static helpers that find the XML element or attribute at a document offset and turn it into a
 * hyperlink region or an XPagesKey. findCurrentElement and findCurrentAttribute start from the
 * node XMLHyperlinkDetector finds at the offset. getCurrentRegion and findTag build on these, and
 * convertRegionToHLinkRegion maps a region back onto the structured model. Elements whose local
 * name contains "this." get special handling: findCurrentElement can swap them for their parent,
 * and findCurrentAttribute returns them in place of an attribute.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.util.XMLHyperlinkDetector;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XSPHelpLinkParser {
	public static IRegion getCurrentRegion(IDocument document, int lineOffset) {
        // A null document or a negative offset gives null.
        if ( (document == null) || (lineOffset <= -1) )
            return null;
        Node currentNode = findCurrentElement(document, lineOffset, false);
        if (currentNode != null ) {
            // For a "this." element, the element itself comes back here, so the region of the
            // element is used.
            Node currentAttr = findCurrentAttribute((Element)currentNode, lineOffset);
            if (currentAttr != null)
            	return XMLHyperlinkDetector.getHyperlinkRegion(currentAttr, lineOffset);
            else
           		return XMLHyperlinkDetector.getHyperlinkRegion(currentNode, lineOffset);
        }
        return null;
	}
	
	public static XPagesKey findTag(IDocument document, int lineOffset) {
	    if ((document == null) || (lineOffset <= -1) )
	         return null;
	    // needparent is true, so a "this." element is replaced by its parent, and a key is made
	    // only if that parent is itself an element.
	    Node currentNode = findCurrentElement(document, lineOffset, true);
	    if(currentNode != null && currentNode.getNodeType() == Node.ELEMENT_NODE)
	    	return new XPagesKey(currentNode);
	    
		return null;
	}
	
	public static IRegion convertRegionToHLinkRegion(IDocument document, IRegion region, boolean isAttr) {
		IndexedRegion indexNode = null;
		IStructuredModel model = null;
		try {
			// The model is taken for read and released in the finally block, so the reference is
			// dropped even if the lookup throws.
			model = StructuredModelManager.getModelManager().getExistingModelForRead(document);
			if(model != null)
				indexNode = model.getIndexedRegion(region.getOffset());
		}
		finally {
			if(model != null)
				model.releaseFromRead();
		}
		if (isAttr) {
			// A null indexNode fails the instanceof test, so a missing model or node gives null
			// here.
			if ((!(indexNode instanceof IndexedRegion) )||  (!indexNode.contains(region.getOffset())) ||(!(indexNode instanceof Node))
					|| (!((Node)indexNode).hasAttributes() ))
				return null;
			NamedNodeMap nnm = ((Node)indexNode).getAttributes();
			for (int i = 0; i < nnm.getLength(); i++) {
		    	IndexedRegion attrNode = (IndexedRegion) nnm.item(i);
		    	// Make sure we are looking at the right attribute
		    	if (attrNode.contains( region.getOffset())) {
		    		// The length is one less than the attribute's region: start 40 and length 12
		    		// give Region(40, 11).
		    		return new Region(attrNode.getStartOffset(), attrNode.getLength()-1);
		    	}
			}
			return null;
		} else {
			// The non-attribute case spans the whole node, from its start offset to its end
			// offset.
			return new Region(indexNode.getStartOffset(), indexNode.getEndOffset()
				- indexNode.getStartOffset());
		}
	}
	
	
	
	
	
	/*
	 * Find the element node based on the offset
	 */
	public static Node findCurrentElement(IDocument document, int offset, boolean needparent){
        if ( (document == null) || (offset <= -1) )
            return null;

        Node currentNode = XMLHyperlinkDetector.getCurrentNode(document, offset);
        if (currentNode != null && currentNode.getNodeType() == Node.ELEMENT_NODE) {
        	String localName = currentNode.getLocalName();
        	if(needparent && StringUtil.isNotEmpty(localName)) {
        		// With needparent set, a node named "this.x" gives its parent, which need not be
        		// an element.
        		if(localName.indexOf("this.") != -1 ) { //$NON-NLS-1$
        			return currentNode.getParentNode();
        		}
        	}
        	return currentNode;
        }
		return null;
	}
	
	/*
	 * Return attribute the cursor is currently inside
	 */
	public static Node findCurrentAttribute(IDocument document, int offset) {
		Node currentNode = XMLHyperlinkDetector.getCurrentNode(document, offset);
        if (currentNode != null && currentNode.getNodeType() == Node.ELEMENT_NODE) {
        	return findCurrentAttribute((Element)currentNode, offset);
        }
        return null;
	}
	
	/*
	 * Return attribute the cursor is currently inside
	 */
	public static Node findCurrentAttribute(Element element, int offset) {
		if(element != null) {
			// If the currentNode is an element
			String localName = element.getLocalName();
        	if(StringUtil.isNotEmpty(localName)) {
        		if(localName.indexOf("this.") != -1 ) { //$NON-NLS-1$
        			return element;
        		}
        	}
			// Otherwise returns the attribute that XMLHyperlinkDetector reports at the offset, or
			// null.
			Attr attr = XMLHyperlinkDetector.getCurrentAttrNode(element, offset);
			if(attr != null) {
				return attr;
			}	
		}
        return null;
	}
}
