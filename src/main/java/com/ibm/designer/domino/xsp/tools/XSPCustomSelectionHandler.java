package com.ibm.designer.domino.xsp.tools;

import org.eclipse.gef.EditPart;

/**
 * XSPCustomSelectionHandler method to be used to return a particular EditPart when mouse-down at a particular EditPart
 *
 */
public interface XSPCustomSelectionHandler {
	/**
	 * Returns the part to select on mouse down over the given part; it replaces the walk up the
	 * parents in the drag tracker.
	 */
	EditPart getEditPartForNodeSelection(EditPart part);
}
