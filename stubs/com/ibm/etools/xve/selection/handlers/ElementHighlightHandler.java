/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

import com.ibm.etools.xve.selection.EditPartLocation;

/** Highlights the children of an element that lie in a selected range. */
public class ElementHighlightHandler implements HighlightHandler {

	private final GraphicalEditPart part;
	private int start = -1, end = -1;

	public ElementHighlightHandler(GraphicalEditPart part) {
		this.part = part;
	}

	protected GraphicalEditPart getGraphicalEditPart() {
		return part;
	}

	public void setSelection(int start, int end) {
		this.start = start;
		this.end = end;
		part.getFigure().repaint();
	}

	protected boolean showSelection(EditPartLocation left, EditPartLocation right, List visited) {
		visited.add(part);
		return start >= 0 && end > start;
	}

	/** Adds to the list the children of a part that lie in the location's subtree. */
	/** Collects the parts under parent up to the location's part; true when that part is reached. */
	protected boolean childSearch(EditPart parent, EditPartLocation location, List found) {
		if (parent == location.editPart) {
			return true;
		}
		for (Object child : parent.getChildren()) {
			found.add(child);
			if (childSearch((EditPart) child, location, found)) {
				return true;
			}
		}
		return false;
	}
}
