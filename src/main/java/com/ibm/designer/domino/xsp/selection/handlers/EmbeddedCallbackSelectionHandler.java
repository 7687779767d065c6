/*
 * Handles the caret for a callback part inside a custom control, on top of the embedded-node rules
 * it inherits. acceptCaret lets the caret in only when the part's custom-control container has its
 * node in the view document and either the callback's facet name is empty or computed, or the part
 * has no children. Node selection is always refused. getCaretRect draws a thin caret inside an
 * empty part's figure beside its third offset fragment, and otherwise uses the inherited
 * rectangle.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editpart.CallbackEditPart;
import com.ibm.designer.domino.xsp.utils.FacetUtil;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.renderer.figures.ElementFigure;
import com.ibm.etools.xve.renderer.internal.figures.FlowUtilities;
import com.ibm.etools.xve.renderer.layout.box.LayoutBox;
import com.ibm.etools.xve.renderer.layout.box.OffsetBox;
import com.ibm.etools.xve.viewer.ViewerUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.FontMetrics;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EmbeddedCallbackSelectionHandler extends CcEmbeddedNodeSelectionHandler {

	public EmbeddedCallbackSelectionHandler(GraphicalEditPart part) {
		super(part);
	}
	
	public boolean acceptCaret() {
		
		GraphicalEditPart selectedPart = getGraphicalEditPart();
		
		// Each check below must pass for a true result; a missing container, node or document
		// falls through to false.
		if (selectedPart != null && selectedPart instanceof CallbackEditPart) {
			// same document check
			CallbackEditPart cbep = (CallbackEditPart) selectedPart;
			XVENodeEditPart caretFigure = cbep.findCustomControlEditPart();
			Node caretNode = null;
			if (caretFigure != null) 
				caretNode = ViewerUtil.getNode(caretFigure);
			if (caretNode != null) {
				Document selDoc = CCSelectionHandlerUtil.getViewNodeDocument(cbep);
				Document downDoc = caretNode.getOwnerDocument();
				if ((downDoc != null) && (selDoc != null)) {
					if (downDoc == selDoc) {
						// The facet name is read from this part's own element; a named,
						// non-computed facet accepts the caret only when the part has no children.
						String facet = FacetUtil.getFacetName((Element)getNode());
						if(StringUtil.isEmpty(facet) || ComputedValueUtils.isStringComputed(facet)) {
							return true;
						} else if (getGraphicalEditPart().getChildren().size() == 0) {
							// a callback without children still accepts the caret
							return true;
						}
						 
					}
				}
			}
		}
		
		return false;

	}
	
	public boolean acceptNodeSelection() {
		return false;
	}

	private Node getNode() {
		return ViewerUtil.getNode(getGraphicalEditPart());
	}
	
	public Rectangle getCaretRect(int offset) {
		// The custom rectangle applies only to an empty part whose figure is an ElementFigure with
		// more than two optional fragments; anything else uses the default.
		if(isEmpty()) {
			IFigure f = getGraphicalEditPart().getFigure();
			if(f instanceof ElementFigure) {
				ElementFigure elementFigure = (ElementFigure) f;
				List l = elementFigure.getOptionalFragments();
	
				if(l != null && l.size() > 2) {
					int offsetcount=0;
					for (Iterator iterator = l.iterator(); iterator.hasNext();)  {
						LayoutBox box = (LayoutBox) iterator.next();
						if(box instanceof OffsetBox)
							offsetcount++;
						// place a thin caret just before the third offset box
						if(offsetcount == 3) {
							// A box at x=40, y=20, height 16 with a 12-pixel font gives x=37,
							// y=24, width 2, height 12, aligning the caret to the box bottom; with
							// no font metrics a height of 10 is used, and a box shorter than the
							// font keeps its y.
							Rectangle r = box.getBounds().getCopy();
							FontMetrics fm = FlowUtilities.getFontMetrics(elementFigure.getFont());
							int fontHeight = fm == null ? 10 : fm.getHeight();
	
							r.x -= 3;
							//TODO: should also consider parent padding 
							r.y += Math.max(0, r.height - fontHeight);
	
							r.width = 2;
	
							r.height = fontHeight;
	
							return r;
						}
					}
				}
			}
		}
		return super.getCaretRect(offset);
	}

}
