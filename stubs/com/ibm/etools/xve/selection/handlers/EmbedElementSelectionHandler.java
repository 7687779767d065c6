/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import org.eclipse.gef.GraphicalEditPart;

import com.ibm.etools.xve.selection.EditPartLocation;

/** Selection of an element that shows an embedded document: the caret goes into it. */
public class EmbedElementSelectionHandler extends ElementSelectionHandler {

	public EmbedElementSelectionHandler(GraphicalEditPart part) {
		super(part);
	}

	protected EditPartLocation findCandidateLocation(CaretSearch search) {
		return getNextLocation(search);
	}
}
