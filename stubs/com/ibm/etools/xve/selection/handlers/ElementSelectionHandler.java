/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

import com.ibm.etools.xve.selection.EditPartLocation;

/**
 * Selection behaviour of an element: the caret moves over its children (offsets 0..n), the
 * element itself can be selected as a node.
 */
public class ElementSelectionHandler implements SelectionHandler {

	private final GraphicalEditPart part;

	public ElementSelectionHandler(GraphicalEditPart part) {
		this.part = part;
	}

	protected GraphicalEditPart getGraphicalEditPart() {
		return part;
	}

	public boolean acceptCaret() {
		return true;
	}

	public boolean acceptNodeSelection() {
		return true;
	}

	public boolean acceptMultiSelection(List editParts) {
		return true;
	}

	public boolean canSelectChild() {
		return true;
	}

	public boolean canSelectChild(Point relativeMouse) {
		return canSelectChild();
	}

	/** True when the element's part has no child parts. */
	protected boolean isEmpty() {
		return part.getChildren().isEmpty();
	}

	protected boolean canSelect() {
		return acceptNodeSelection();
	}

	public boolean isInto() {
		return true;
	}

	public boolean queryNodeSelection(Point relativeMouse) {
		return acceptNodeSelection();
	}

	/** The next caret location from the search's location, in the search's direction. */
	public EditPartLocation getNextLocation(CaretSearch search) {
		if (search.getUnit() >= 3) {
			return search.isForward() ? searchLineBelow(search) : searchLineAbove(search);
		}
		return search.isForward() ? searchForward(search) : searchBackward(search);
	}

	protected EditPartLocation searchForward(CaretSearch search) {
		EditPartLocation loc = search.getLocation();
		int next = getNextOffset(search, loc == null ? -1 : loc.offset);
		return next <= part.getChildren().size() ? new EditPartLocation(part, next) : null;
	}

	protected EditPartLocation searchBackward(CaretSearch search) {
		EditPartLocation loc = search.getLocation();
		int prev = getPrevOffset(search, loc == null ? part.getChildren().size() + 1 : loc.offset);
		return prev >= 0 ? new EditPartLocation(part, prev) : null;
	}

	protected EditPartLocation searchLineAbove(CaretSearch search) {
		return searchBackward(search);
	}

	protected EditPartLocation searchLineBelow(CaretSearch search) {
		return searchForward(search);
	}

	protected int getNextOffset(CaretSearch search, int offset) {
		return offset + 1;
	}

	protected int getPrevOffset(CaretSearch search, int offset) {
		return offset - 1;
	}

	/** The child index nearest to a point relative to the element's figure. */
	public int getCaretOffset(Point relativeMouse) {
		List children = part.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Rectangle r = ((GraphicalEditPart) children.get(i)).getFigure().getBounds();
			if (relativeMouse.y < r.bottom() && relativeMouse.x < r.x + r.width / 2) {
				return i;
			}
		}
		return children.size();
	}

	public Rectangle getCaretRect(int offset) {
		List children = part.getChildren();
		if (offset >= 0 && offset < children.size()) {
			Rectangle r = ((GraphicalEditPart) children.get(offset)).getFigure().getBounds();
			return new Rectangle(r.x, r.y, 1, r.height);
		}
		Rectangle r = getBounds();
		return new Rectangle(r.right(), r.y, 1, r.height);
	}

	protected Rectangle getBounds() {
		return part.getFigure().getBounds().getCopy();
	}

	protected void translateToRelative(Point p) {
		part.getFigure().translateToRelative(p);
	}

	public boolean isInline() {
		return !isBlock();
	}

	public boolean isBlock() {
		IFigure f = part.getFigure();
		return f.getParent() != null && f.getBounds().width >= f.getParent().getClientArea().width;
	}

	public boolean isVisible() {
		return part.getFigure().isVisible();
	}

	protected boolean isVisible(EditPart aPart) {
		return aPart instanceof GraphicalEditPart && ((GraphicalEditPart) aPart).getFigure().isVisible();
	}

	protected EditPart getEditPart() {
		return part;
	}
}
