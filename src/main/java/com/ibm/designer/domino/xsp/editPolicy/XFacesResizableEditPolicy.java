/*
 * Resizes controls through a style-based resize command and turns every move or orphan of the host
 * into an XFacesDropCommand. Resizing and its feedback are blocked while the host element's style
 * attribute holds a computed value, and isResizeAllowed checks this on each call. Subclasses
 * replace createCustomResizeCommand to resize another way, or override isResizeAllowed.
 */
package com.ibm.designer.domino.xsp.editPolicy;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.designer.domino.xsp.commands.XFacesDropCommand;
import com.ibm.designer.domino.xsp.commands.XFacesResizeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Default resizable edit policy to use.
 * Handles both dragging/moving and resizing.
 * 
 */
public class XFacesResizableEditPolicy extends FormSelectionEditPolicy
{	
	protected void showChangeBoundsFeedback(ChangeBoundsRequest request) {
		if (isResizeAllowed()) {
			super.showChangeBoundsFeedback(request);
		}
	}
	
	protected void eraseChangeBoundsFeedback(ChangeBoundsRequest request) {
		if (isResizeAllowed()) {
			super.eraseChangeBoundsFeedback(request);
		}
	}
	
	
	/**
	 * Parts with no DOM node, or with a node that is not an Element, are treated as resizable
	 * without any style check.
	 */
	protected boolean isResizeAllowed() {
		
		Node n = EditorUtils.getNodeForEditPart(getHost());
		if (n!=null && n instanceof Element) {
			Element e = (Element) n;
			
			String tag = e.getAttribute("style");
			
			if (ComputedValueUtils.isStringComputed(tag)) {
				return false;
			}
			
		}		
		
		return true;
	}
	
	/**
	 * Returns the command that resizes the control through its style attribute.
	 * 
	 * @return The resize command.
	 */
	protected Command createCustomResizeCommand(ChangeBoundsRequest request) {
		return new XFacesResizeCommand(request);
	}	

    /**
     * Returning null when the style is computed means GEF offers no executable resize for this
     * host.
     */
    protected Command createResizeCommand(ChangeBoundsRequest request) {
    	if (isResizeAllowed()) {
    		return createCustomResizeCommand(request);
    	}
    	return null;
    }    
	

	/**
	 * A move to another parent arrives here as a ChangeBoundsRequest and is handled by the same
	 * drop command as a move. Other request types fall back to the superclass.
	 */
	protected Command getOrphanCommand (Request r) {		
		
		if (r instanceof ChangeBoundsRequest) {
			return createDropCommand((ChangeBoundsRequest) r);
		}
		else {			
			return super.getOrphanCommand(r);
		}		
	}
	
	protected Command createDropCommand(ChangeBoundsRequest request) {
		return new XFacesDropCommand(request);
	}
	
	/**
	 * Moves within the parent also go through the drop command, so both paths share one editing
	 * route.
	 */
	protected Command createMoveCommand(ChangeBoundsRequest request) {
		return createDropCommand(request);		
	}
	
}
