/*
 * Decides whether mouse clicks and caret moves may reach the controls inside a custom control
 * part, or select the part itself. canSelectChild and queryNodeSelection both find the edit part
 * under the mouse and compare DOM documents: the view document from CCSelectionHandlerUtil, the
 * owner document of the clicked part or of its custom-control container, and the document of this
 * handler's own part. Children whose nodes live in the view document are blocked unless this
 * handler's part is the control that owns them. The caret never stops on the part, line-above
 * searches reuse the line-below search, and private routines print the edit-part and DOM trees to
 * standard output.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editpart.CallbackEditPart;
import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editpart.DocumentEditPart;
import com.ibm.etools.xve.editpart.EmbeddedDocumentEditPart;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.CaretSearch;
import com.ibm.etools.xve.selection.handlers.EmbedElementSelectionHandler;
import com.ibm.etools.xve.viewer.ViewerUtil;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CcSelectionHandler extends EmbedElementSelectionHandler {

	public CcSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	/*
	 * Selection rules for CC 
	 * - For caret selection and mouse selection, if the CC is nested within a different CC XML  
	 *    then its child controls should be un-selectable.
	 * - For mouse selection, the CC root should be selectable.
	 */
	public boolean canSelectChild(Point relativeMouse) {
		
		GraphicalEditPart selectedPart = getGraphicalEditPart();
		EditPartViewer viewer = selectedPart.getViewer();
		
		/*
		 * Sanity checks :
		 */
		// An orphan node should always allow selection beyond it
		EditPart ep = null;
		if (EditorUtils.isOrphan(selectedPart))
			return true;
		
		// Without a mouse point there is nothing to hit-test, so children stay selectable.
		if (relativeMouse == null)
			return true;
		
		EditPart ep1 = selectedPart.getViewer().findObjectAt(relativeMouse);
		
		// A click that lands on an embedded document part blocks child selection outright.
		if (ep1 instanceof EmbeddedDocumentEditPart)
			return false;
		
		/*
		 * Same document check
		 */
		XVENodeEditPart containerPart = null;
		Node container1 = null;
		Node nep = ViewerUtil.getNode(selectedPart);
		
		// For a callback part the enclosing custom control decides: no container means no child
		// selection. A container whose node lives in the view document allows it only when the
		// callback has children and this handler's node is that container. Every other case leaves
		// children selectable.
		if (ep1 instanceof CallbackEditPart) {
			// same document check
			CallbackEditPart cbep = (CallbackEditPart) ep1;
			containerPart = cbep.findCustomControlEditPart();
			if (containerPart != null)
				container1 = ViewerUtil.getNode(containerPart);
			else
				return false;
			if (container1 != null) {
				Document selDoc = CCSelectionHandlerUtil.getViewNodeDocument(ep1);
				Document current = container1.getOwnerDocument();
				if ((current != null) && (selDoc != null) && (current == selDoc)) {
					List children = cbep.getChildren();
					if (children != null && children.size() > 0 && nep != null && nep == container1)
						return true;
					return false;
				}
			}
			return true;
		} else {
			// For any other part, one with no DOM node leaves children selectable; otherwise its
			// node feeds the custom-control and document checks below.
			container1 = ViewerUtil.getNode(ep1);
			if (container1 == null)
				return true;
		}
		
		
		// The designer project is only found through a GraphicalViewer; without it, or without a
		// parent part, the custom-control check is skipped.
		IDominoDesignerProject ide = null;
		if (viewer instanceof GraphicalViewer) {
			GraphicalViewer gv = (GraphicalViewer) viewer;
			ide = EditorUtils.getDesignerProject(gv) ;
		}
		
		ep = ep1;
		EditPart parentPart = ep1.getParent();
		if ((ide != null)&&(parentPart != null)) {
			// When the clicked node is a custom control the answer is fixed here: true only if the
			// nearest custom-control node above the clicked part's parent is this handler's own
			// node, else false.
			Node theNode = container1;
			// Only return true if results are very deterministic
			if (FormModelUtil.isCustomControl(theNode, ide)) {
				// If this is at the last level of the parent EditParts, its ok
				// to allow child of this edit part to be selected
				Node parent = EditorUtils.getParentCcNode(parentPart, true);
				Node node1 = ViewerUtil.getNode(selectedPart);
				if (parent != null && node1 != null) {
					if (parent == node1)
						return true;
				}
				
				return false;
			}
		}
		
		// selDoc is the view document, current the clicked node's document and thisDoc the
		// document of this handler's part; a clicked node in the view document blocks children at
		// once.
		Document selDoc = CCSelectionHandlerUtil.getViewNodeDocument(ep1);
		Document current = container1.getOwnerDocument();
		Document thisDoc = EditorUtils.getNodeForEditPart(selectedPart).getOwnerDocument();
		
		if ((current != null) && (selDoc != null)) {
			if (current == selDoc) {
				return false;
			}
		}
		/*
		 * From the current position move up until you don't find the Cc owner
		 */
		
		while (ep != null) {
			// Each level takes the nearest custom-control node above ep, or else the node of a
			// DocumentEditPart, and current becomes that node's document; if neither is found,
			// current keeps the previous level's value. The first level whose document is the view
			// document decides: true only if it is also this part's document and the found node is
			// this part's node. If no level matches, the walk ends past the root and children stay
			// selectable.
			Node parent = EditorUtils.getParentCcNode(ep, true);
			if (parent == null)  {
				if (ep instanceof DocumentEditPart) {
					DocumentEditPart dep = (DocumentEditPart) ep;
					parent = dep.getNode();
				}
				if (parent instanceof Document) {
					current = (Document) parent;
				}
			} else
				current = parent.getOwnerDocument();
			
			if ((current != null) && (selDoc != null)) {
				if (current == selDoc) {
					if ((thisDoc != null) && (thisDoc == current)) {
						Node node1 = ViewerUtil.getNode(selectedPart);
						if (parent != null && node1 != null) {
							if (parent == node1)
								return true;
						}
					}
					return false;
				}
			}
			ep = ep.getParent();
		}
		
		return true;
	}

	public boolean acceptCaret() {
		return false;
	}

	/**
	 * Decides whether a click selects this part as a node. Orphan parts never do, and a click on
	 * an embedded document part is judged by its parent instead. The click is refused when this
	 * part, if it is a FormElementEditPart, or the clicked part belongs to the view document, or
	 * when the clicked part lies in a different document from this part.
	 */
	public boolean queryNodeSelection(Point relativeMouse) {
		
		GraphicalEditPart selectedPart = getGraphicalEditPart();
		
		if (EditorUtils.isOrphan(selectedPart))
			return false;
		
		EditPart ep1 = selectedPart.getViewer().findObjectAt(relativeMouse);
		
		if (ep1 != null) {
			if (ep1 instanceof EmbeddedDocumentEditPart) {
				ep1 = ep1.getParent();
			}
			/*
			 * Same document check
			 */
			Document selDoc = CCSelectionHandlerUtil.getViewNodeDocument(ep1);
			Document current = null;
			// Every refusal below needs a view document; when none is found the method falls
			// through to true.
			if (selDoc != null) {
				if (selectedPart instanceof FormElementEditPart) {
					Node nep = EditorUtils.getNodeForEditPart((FormElementEditPart)selectedPart);
					if (nep != null)
						current = nep.getOwnerDocument();
				}
				if (current != null && current == selDoc)
					return false;
				
				Document thisDoc = EditorUtils.getNodeForEditPart(selectedPart).getOwnerDocument();
				
				Node clickEditPartNode = EditorUtils.getNodeForEditPart(ep1);
				if (clickEditPartNode != null) {
					current = clickEditPartNode.getOwnerDocument();
					if ((current != null) && (selDoc != null)) {
						if (selDoc == current) {
							return false;
						}
					}
					
					// A click in another document than this part's does not select it
					if ((thisDoc != null) && (current != null)) {
						if (current != thisDoc)
							return false;
					}
					
					// A callback reaches here only when its node is outside the view document and
					// in this part's document. Without a custom-control container it is refused.
					// With a container in the view document, it selects only when it has children
					// and the container is this part's node.
					if (ep1 instanceof CallbackEditPart) {
						// same document check
						CallbackEditPart cbep = (CallbackEditPart) ep1;
						XVENodeEditPart caretFigure = cbep.findCustomControlEditPart();
						if (caretFigure == null)
							return false;
						Node theNode = ViewerUtil.getNode(caretFigure);
						if (theNode != null) {
							current = theNode.getOwnerDocument();
							if ((current != null) && (selDoc != null)) {
								if (current == selDoc) {
									List children = cbep.getChildren();
									if (children != null && children.size() > 0
											&& ViewerUtil.getNode(selectedPart) != null
											&& ViewerUtil.getNode(selectedPart) == theNode)
										return true;
									
									return false;
								}
							}
						}
					}
				}
			}
			
		}
		
		return true;
	}
	
	public boolean acceptNodeSelection() {
		return true;
	}
	
	/**
	 * Moving the caret up uses the same search as moving down, so both directions settle on the
	 * same location.
	 */
	protected EditPartLocation searchLineAbove(CaretSearch search) {
		return searchLineBelow(search);
	}
	
	/*
	 * When the candidate location is this part itself, place the caret at offset -1 of it;
	 * otherwise use the default line below search.
	 */
	protected EditPartLocation searchLineBelow(CaretSearch search) {
		EditPartLocation nextLoc = findCandidateLocation(search);
		if (nextLoc != null && nextLoc.editPart == this.getGraphicalEditPart()) {
			nextLoc = new EditPartLocation(nextLoc.editPart, -1);
		}
		else
			nextLoc= super.searchLineBelow(search);
		
		return nextLoc;
	}
	
	/**
	 * Prints the edit-part tree from the top-level part, then the DOM under the view document's
	 * root element, indenting with hyphens per level; it needs a view document to be found.
	 */
	private void printDom() {
		GraphicalEditPart selectedPart = getGraphicalEditPart();
		EditPart rootEditPart = CCSelectionHandlerUtil.getTopLevelEditPart(selectedPart);
		
		System.out.println("*********************************EDIT PART DOM********************************");
		System.out.println(rootEditPart + "   -   " + rootEditPart.getClass());
		List children = rootEditPart.getChildren();
		for (int i=0;i<children.size();i++) {
			Object obj = children.get(i);
			if (obj instanceof EditPart) {
				EditPart child = (EditPart) obj;
				System.out.println("--" + child + "   -   " + child.getClass());
				printChildren(child, 1);
			}
		}
		System.out.println("******************************************************************************");
		
		Node node = CCSelectionHandlerUtil.getViewNodeDocument(selectedPart).getDocumentElement();
		NodeList list = node.getChildNodes();
		
		System.out.println("********************************NODE DOM**************************************");
		System.out.println(node.getLocalName());
		for (int i=0;i<list.getLength();i++) {
			Node childNode = list.item(i);
			System.out.println("--" + childNode.getLocalName());
			printChildren(childNode, 1);
		}
		System.out.println("******************************************************************************");
	}
	
	/**
	 * Recurses depth-first, printing each child's local name after a hyphen prefix that grows by
	 * one pair per level.
	 */
	private void printChildren(Node parent, int level) {
		NodeList list = parent.getChildNodes();
		
		for (int i=0;i<list.getLength();i++) {
			Node childNode = list.item(i);
			printTreeHyphens(level);
			System.out.println(childNode.getLocalName());
			if (childNode.hasChildNodes()) {
				printChildren(childNode,level+1);
			}
		}
	}
	
	private void printChildren(EditPart parent, int level) {
		List children = parent.getChildren();
		
		for (int i=0;i<children.size();i++) {
			Object obj = children.get(i);
			if (obj instanceof EditPart) {
				EditPart child = (EditPart) obj;
				printTreeHyphens(level);
				System.out.println(child + "   -   " + child.getClass());
				List nested = child.getChildren();
				if (nested != null && nested.size()>0)
					printChildren(child, level+1);
			}
		}
	}
	
	/**
	 * Prints numTrees+1 pairs of hyphens without a line break, so level 2 gives six hyphens.
	 */
	private void printTreeHyphens(int numTrees) {
		System.out.print("--");
		for (int i=0;i<numTrees;i++) {
			System.out.print("--");
		}
	}
	
}
