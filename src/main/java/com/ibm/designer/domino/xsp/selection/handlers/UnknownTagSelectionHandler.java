package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.designer.domino.xsp.editpart.UnknownCallbackEditPart;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.etools.xve.renderer.figures.ElementFigure;
import com.ibm.etools.xve.renderer.internal.figures.FlowUtilities;
import com.ibm.etools.xve.renderer.layout.box.LayoutBox;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.CaretSearch;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.FontMetrics;

/* Unknown tags are either empty, and have 1 optional fragment, or they contain other controls, and have 2 optional fragments. Need to figure out
 * whether the optional fragment(s) or this edit part should get selected, based upon the offset of the next element */
public class UnknownTagSelectionHandler extends SelectableContainerSelectionHandler {

	/**
	 * Only rewrites the location the superclass picks when it lands on an unknown tag whose
	 * callback children come before the offset; any other result is returned as is.
	 */
	public EditPartLocation getNextLocation(CaretSearch cs) {
		EditPartLocation loc = super.getNextLocation(cs);
		
		if(loc != null) {
			
			// See if we are selecting into an unknown tag
			EditPart editPart = loc.editPart;
			int offset = loc.offset;
			if(editPart != null && editPart instanceof FormElementEditPart) {
				
				FormElementEditPart fe = (FormElementEditPart)editPart;
				if(fe != null && fe.getStyle() instanceof XFStyleUnknownTag) {
					List childStyles = fe.getChildren(); // Don't think we can get this info from the styles
					if(childStyles != null && childStyles.size() > 0 ) {
						int size = childStyles.size();
						boolean hasCallbacks = false;
						for(int i = 0; i < size; i++) {
							// The offset is compared with the child index, so a callback child
							// counts only when it sits before the caret position; with offset 0 no
							// child qualifies.
							if( childStyles.get(i) instanceof UnknownCallbackEditPart && offset > i ) {
								// Not selecting the edit part but its unknown callback children
								hasCallbacks = true;
								break;
							}
						}
						if(hasCallbacks) {
							// We are selecting the first child, so try for next
							cs.setInto(false);
							return super.getNextLocation(cs);
						}
					}
				}
			}
		}
		return loc;
	}
	
	/**
	 * For an empty unknown tag the caret is drawn beside its first optional fragment, since there
	 * is no child content to place it in.
	 */
	public Rectangle getCaretRect( int offset ) {
		if ( isEmpty() ) {
			IFigure ife = this.getGraphicalEditPart().getFigure();
			
			if (ife instanceof ElementFigure){
				ElementFigure fig = (ElementFigure)ife;
				List of = fig.getOptionalFragments();
				if(of != null && of.size() > 0){
					Rectangle b = ((LayoutBox)of.get(0)).getBounds().getCopy();
					FontMetrics fm = FlowUtilities.getFontMetrics(fig.getFont());
					// Falls back to a 10 pixel caret height when no font metrics are available.
					int height = (fm == null ? 10 : fm.getHeight());
					
					// Place the caret right after the fragment, aligned with its bottom
					b.x += b.width;
					// Clamped at zero so a fragment shorter than the font height does not push the
					// caret above the fragment top; for example a height of 8 with a font height
					// of 12 gives an offset of 0, not -4.
					b.y += Math.max(0, b.height - height);
					b.height = height;
					b.width = 2;
					return b;
				}
			}
		}
		return super.getCaretRect( offset );
	}

	public UnknownTagSelectionHandler(GraphicalEditPart ep) {
		super(ep);
	}

	/**
	 * True only when the point hits the first or the last optional fragment; a figure with no
	 * fragments never takes node selection.
	 */
	public boolean queryNodeSelection( Point aPoint ) {
		IFigure ife = this.getGraphicalEditPart().getFigure();
		
		if (ife instanceof ElementFigure){
			ElementFigure fig = (ElementFigure)ife;
			List of = fig.getOptionalFragments();
			int size = of == null ? 0 : of.size();
			if(of != null && size > 0){
				Rectangle head = ((LayoutBox)of.get(0)).getBounds().getCopy();

				// If empty then shrink by half the width of the font so that it is easy to click between unknown tag and next real editpart body
				int shrink = 0;
				
				if(this.isEmpty()){
					FontMetrics fm = FlowUtilities.getFontMetrics(fig.getFont());
					// Unlike getCaretRect, this assumes font metrics are present for an empty tag.
					shrink = fm.getAverageCharWidth()/2;
				}									
						
				head.width -= shrink;
				
				if(hitTest(aPoint, head)){
					return true;
				}
				
				// If there are two fragments, then select either the first (if the mouse is over it)
				// or the second, if the mouse is over that. 
				if(size > 1){
					Rectangle tail = ((LayoutBox)of.get(size - 1)).getBounds().getCopy();
					// The last fragment is trimmed from its left edge while the first is trimmed
					// from its right, so both give up the part that borders the content between
					// them.
					tail.x += shrink;
					tail.width -= shrink;
					if(hitTest(aPoint, tail)){
						return true;
					}
				}
			}
		}
		return false;
	}
	protected boolean hitTest( Point aPoint, Rectangle r ) {
    	Point p = aPoint.getCopy();
    	// The point is converted to the figure's relative coordinates before the test, because
    	// fragment bounds are stored in those coordinates.
    	this.translateToRelative(p);
    	if(r.contains(p)) return true; else return false;
	}

}
