/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.tools;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;

/** Gives elements an element drag tracker and other parts a selection drag tracker. */
public class DefaultDragTrackerFactory {

	public DragTracker getDragTracker(EditPart part) {
		return hasTracker(part) ? new ElementDragTracker(part) : new SelectionDragTracker(part);
	}

	protected boolean hasTracker(EditPart part) {
		return part.getModel() instanceof org.w3c.dom.Element;
	}
}
