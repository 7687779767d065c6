/*
 * Highlights an element part by walking its children between the left and right selection bounds
 * and, when the selection runs past it, selecting a fixed range on its own figure.
 */
package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.etools.xve.renderer.figures.CaretHandler;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.ElementHighlightHandler;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

public class UnknownTagHighlightHandler extends ElementHighlightHandler {

	public UnknownTagHighlightHandler(GraphicalEditPart part) {
		super(part);
	}
	
	protected boolean showSelection(EditPartLocation left, EditPartLocation right, List visited) {
		boolean selfAsBorder=getGraphicalEditPart()==right.editPart;
		List l=getGraphicalEditPart().getChildren();
		// When this part is the right border, children run from left.offset up to right.offset;
		// otherwise up to its last child. A child search that reaches the right end stops the walk
		// with true; if none does and this part is not the border, it is highlighted whole and
		// recorded in visited.
		for(int i=left.offset,max=selfAsBorder?right.offset:l.size();i<max;i++) {
			EditPart child=(EditPart)l.get(i);
			if(childSearch(child,right,visited)) {
				return true;
			}
		}
		if(!selfAsBorder) {
			setSelection(-1, -1);
			visited.add(getGraphicalEditPart());
		}
		return selfAsBorder;
	}
	
	/**
	 * Negative bounds map to a default range, so (-1, -1) becomes 0 to 2; only figures that are
	 * CaretHandlers are updated, others are left unchanged.
	 */
	public void setSelection(int start, int end) {
		IFigure figure=getGraphicalEditPart().getFigure();
		if(figure instanceof CaretHandler) {
			if(start<0) {
				start=0;
			}
			if(end<0) {
				end=2;
			}
			((CaretHandler)figure).setSelection(start,end);
		}
	}
	
}
