/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpolicies;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.w3c.dom.Element;

import com.ibm.etools.xve.command.XVECommand;
import com.ibm.etools.xve.viewer.ViewerUtil;

/** Resizes elements by writing width and height into their style attribute. */
public class SimpleResizeCommand extends XVECommand {

	private final ChangeBoundsRequest request;

	public SimpleResizeCommand(ChangeBoundsRequest request) {
		super("Resize"); //$NON-NLS-1$
		this.request = request;
	}

	protected ChangeBoundsRequest getRequest() {
		return request;
	}

	protected List getEditParts() {
		return request.getEditParts();
	}

	@Override
	protected void doExecute() {
		for (Object o : getEditParts()) {
			GraphicalEditPart part = (GraphicalEditPart) o;
			if (ViewerUtil.getNode(part) instanceof Element) {
				Rectangle r = request.getTransformedRectangle(part.getFigure().getBounds());
				((Element) ViewerUtil.getNode(part)).setAttribute("style", "width:" + r.width + "px;height:" + r.height + "px"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
	}
}
