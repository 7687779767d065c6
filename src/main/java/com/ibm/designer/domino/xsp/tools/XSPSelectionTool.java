package com.ibm.designer.domino.xsp.tools;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;
import com.ibm.etools.xve.tools.XMLSelectionTool;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Cursor;

/**
 * Base class for all XSP selection tools.
 */
public class XSPSelectionTool extends XMLSelectionTool {
	public XSPSelectionTool() {
	}

	protected Point getLocation() {
		return clipToView(super.getLocation());
	}
	
	/**
	 * Raises x to at least the view's absolute left edge. y and the right edge are left as they
	 * are.
	 */
	private Point clipToView(Point p) {
		p = p.getCopy();
		XVENodeEditPart root = EditorUtils.findView(getCurrentViewer().getContents());
		if (root instanceof GraphicalEditPart) {
			IFigure fig = ((GraphicalEditPart)root).getFigure();
			Rectangle bounds = fig.getBounds().getCopy();
			fig.translateToAbsolute(bounds);
			p.x = Math.max(p.x, bounds.x);
		}
		return p;
	}
	
	/**
	 * Returns the arrow cursor when the target or one of its two nearest
	 * ancestors accepts node selection at the current location; otherwise
	 * the base class cursor, or null if that cannot be computed.
	 */
	protected Cursor calculateCursor() {
		EditPart tgt = getTargetEditPart();
		if (tgt != null) {
			Point p = getLocation();
			int i = 0;
			// Checks the target and at most two ancestors, three parts in all.
			for (EditPart ep = tgt; ep != null && i < 3; ep = ep.getParent(), i++) {
				SelectionHandler sh = (SelectionHandler)ep.getAdapter(SelectionHandler.class);
				if (sh != null && sh.queryNodeSelection(p))
					return Cursors.ARROW;
			}
		}
		Cursor c = null;
		try {
			c = super.calculateCursor();
		} catch (Exception e) {
			// no cursor if the base class fails
		}
	
		return c == null ? null : c; 
	}

}
