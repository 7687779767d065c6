/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.tools;

import org.eclipse.gef.EditPart;

/** Drag that starts on an element: selects the element, then extends a range as it moves. */
public class ElementDragTracker extends SelectionDragTracker {

	public ElementDragTracker(EditPart source) {
		super(source);
	}
}
