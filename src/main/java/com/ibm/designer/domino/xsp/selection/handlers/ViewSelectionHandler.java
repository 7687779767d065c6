package com.ibm.designer.domino.xsp.selection.handlers;

import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.etools.xve.selection.handlers.ElementSelectionHandler;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

public class ViewSelectionHandler extends ElementSelectionHandler {

	public ViewSelectionHandler(GraphicalEditPart ep) {
		super(ep);
	}
	
	/**
	 * View is not visible but we want to do drag/drop into the editor when DND has started from source editor. 
	 */
	protected boolean isVisible(EditPart aPart){
		// While the source editor is active, every view counts as visible so that a drag from the
		// source editor can drop onto it.
		if(XSPDropToSourceUtils.isSourceEditorActive())
			return true;
		else
			return super.isVisible(aPart);
	}
}
