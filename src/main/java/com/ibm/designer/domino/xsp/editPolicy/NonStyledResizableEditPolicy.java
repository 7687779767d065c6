package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.designer.domino.xsp.commands.NonStyledResizeCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Resizable policy for controls whose size is not held in the style attribute.
 */
public class NonStyledResizableEditPolicy extends XFacesResizableEditPolicy {

	/**
	 * Returns the resize command for controls that are not sized through the style attribute.
	 * 
	 * @return The resize command.
	 */
	protected Command createCustomResizeCommand(ChangeBoundsRequest request) {
		return new NonStyledResizeCommand(request);
	}

	@Override
	protected boolean isResizeAllowed() {
		return true;
	}

}
