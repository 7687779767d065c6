package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.etools.xve.selection.handlers.ElementSelectionHandler;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

public class SelectableContainerSelectionHandler extends ElementSelectionHandler {

	/**
	 * protected margins used to find out if the mouse is in or out an element bounds
	 */
	protected final static int HIT_TEST_DELTA_HORZ = 1;
	/**
	 * Vertical margin is wider than the horizontal one so borders above and below are easier to
	 * hit.
	 */
	protected final static int HIT_TEST_DELTA_VERT = 3;  // larger margin vertically
	
	public SelectableContainerSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	public boolean acceptNodeSelection() {
		return true;
	}

	public boolean queryNodeSelection(Point relativeMouse) {
		return hitTest(relativeMouse, getBounds());
	}
	
	/**
	 * hitTest: tests if a point falls inside a rectangle taking into account some margins
	 * @param location point to be tested
	 * @param b rectangle to test
	 * @return true if the point is 'inside'
	 */
	protected boolean hitTest(Point location, Rectangle b) {
		Point p=location.getCopy();
		// Converts the point to this figure's coordinates before testing it against b.
		translateToRelative(p);
		if(b.contains(p)) {
			Rectangle inner = b.getCopy();
			inner.expand(-HIT_TEST_DELTA_HORZ, -HIT_TEST_DELTA_VERT);
			if(!inner.contains(p)) {
				return true;
			} 
		}
		return false;
	}
	
}
