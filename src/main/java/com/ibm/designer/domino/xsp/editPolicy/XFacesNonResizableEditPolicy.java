/*
 * Keeps the drag and drop behaviour of the resizable policy but switches off resizing: no resize
 * directions are set and no resize command is made. Handles still show unless a text range is
 * selected.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class XFacesNonResizableEditPolicy extends XFacesResizableEditPolicy{

	public XFacesNonResizableEditPolicy() {
		this.setResizeDirections(PositionConstants.NONE);
	}
	
	protected Command createResizeCommand(ChangeBoundsRequest request) {
		return null;
	}

	protected List createSelectionHandles() {
		if (isRangeSelected()) {
			return Collections.EMPTY_LIST;			 
		}
		return super.createSelectionHandles();
	}

}
