/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpolicies;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.DropRequest;

import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;

/** Accepts drops (creations and internal moves) on its element, at the caret location under the mouse. */
public class DropEditPolicy extends GraphicalEditPolicy {

	protected boolean isSupportedRequest(Request request) {
		Object t = request.getType();
		return RequestConstants.REQ_CREATE.equals(t) || RequestConstants.REQ_ADD.equals(t) || InternalDropRequest.REQ_INTERNAL_DROP.equals(t);
	}

	protected boolean isDragAllowed() {
		return true;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		return isSupportedRequest(request) ? getHost() : null;
	}

	private Point getPoint(Request request) {
		return request instanceof DropRequest && ((DropRequest) request).getLocation() != null ? ((DropRequest) request).getLocation() : new Point();
	}

	/** The caret location of the drop point in the target. */
	protected EditPartLocation getEditPartLocation(Request request) {
		EditPart target = getTargetEditPart(request);
		if (!(target instanceof GraphicalEditPart)) {
			return null;
		}
		SelectionHandler sh = (SelectionHandler) target.getAdapter(SelectionHandler.class);
		Point p = getPoint(request).getCopy();
		((GraphicalEditPart) target).getFigure().translateToRelative(p);
		return new EditPartLocation(target, sh != null ? sh.getCaretOffset(p) : 0);
	}

	@Override
	public Command getCommand(Request request) {
		if (isSupportedRequest(request) && request instanceof ChangeBoundsRequest && isDragAllowed()) {
			return new SimpleDropCommand((ChangeBoundsRequest) request);
		}
		return null;
	}
}
