/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;

/** Keeps the selection of a design view and its outline in step (by DOM node). */
public class XVESelectionSynchronizer extends SelectionSynchronizer {

	@Override
	protected EditPart convert(EditPartViewer viewer, EditPart part) {
		return (EditPart) viewer.getEditPartRegistry().get(part.getModel());
	}
}
