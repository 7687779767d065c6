/*
 * Finds the DOM document that holds the "view" element for the edit-part tree an edit part belongs
 * to. getViewNodeDocument climbs to the topmost edit part with getTopLevelEditPart, takes a DOM
 * node from it through getNodeFromPart, asks FormModelUtil for the view element of that node's
 * owner document, and returns the owner document of that element's first child. A null result
 * means a step found nothing, the element's local name is not "view", or the element has no
 * children.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.internal.editor.viewer.XVERootEditPart;
import com.ibm.etools.xve.viewer.XMLNodeEditPart;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CCSelectionHandlerUtil {

	public static Document getViewNodeDocument(EditPart part) {
		EditPart topPart = getTopLevelEditPart(part);
		if(topPart != null) {
			Node topNode = getNodeFromPart(topPart);
			if(topNode != null) {
				Element e = FormModelUtil.getViewNode(topNode.getOwnerDocument());
				if(e!= null) {
					String name = e.getLocalName();
					if(name.equals("view")) { //$NON-NLS-1$
						// The document is read from the first child rather than from the element
						// itself, so a view element with no children yields null.
						Node child = e.getFirstChild();
						if(child != null) {
							return child.getOwnerDocument();
						}
					}
					else {
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Follows parent links until null and returns the last non-null part, which is the root of the
	 * tree; given null it returns null.
	 */
	public static EditPart getTopLevelEditPart(EditPart part) {
		EditPart result= null;
		while (part != null) {
			result= part;
			part= part.getParent();
		}
		return result;
	}
	
	/**
	 * Checks run in order: an XMLNodeEditPart gives its node directly, then any part whose model
	 * is a Node gives that model. An XVERootEditPart has its contents' children scanned for the
	 * first FormElementEditPart whose model is a Node named "view". Any other part, or no match,
	 * gives null.
	 */
	private static Node getNodeFromPart(EditPart topPart) {
		if (topPart instanceof XMLNodeEditPart)
			return ((XMLNodeEditPart) topPart).getNode();
		if(topPart != null) {
			Object model = topPart.getModel();
			if(model != null && model instanceof Node)
				return (Node) model;
			if(topPart instanceof XVERootEditPart) { 
				// look for the <view> node among the children of the root contents
				XVERootEditPart rootPart = ((XVERootEditPart) topPart);
				List children = rootPart.getContents().getChildren();
				Iterator iter = children.iterator();
				while(iter.hasNext()) {
					Object child = iter.next();
					if(child instanceof FormElementEditPart) {
						FormElementEditPart fep = (FormElementEditPart) child;
						model = fep.getModel();
						if(model != null && model instanceof Node) {
							Node cNode = (Node) model;
							String name = cNode.getLocalName();
							if(name != null && name.equals("view")) //$NON-NLS-1$
								return cNode;
						}
					}
				}
			}
			else 
				return null;
		}
		return null;
	}
}
