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
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.palette.ActionContributor;
import com.ibm.etools.xve.palette.PaletteActionProvider;
import com.ibm.etools.xve.palette.PaletteDropAction;
import com.ibm.etools.xve.palette.PaletteItemInfo;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;

/**
 * Accepts drops (creations and internal moves) on its element, at the caret location under the mouse; a palette
 * item is dropped by its drop action.
 */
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
		if (isSupportedRequest(request) && request instanceof CreateRequest
				&& ((CreateRequest) request).getNewObject() instanceof PaletteActionProvider) {
			return new PaletteItemDropCommand((PaletteActionProvider) ((CreateRequest) request).getNewObject(), getEditPartLocation(request));
		}
		return null;
	}

	/**
	 * Drops a palette item at a caret location: the item's contributor (else its bundle's action class) gives its drop action, which runs with the
	 * caret there; what the action does is kept on a stack of its own, which this command's undo and redo replay.
	 */
	private class PaletteItemDropCommand extends Command {
		private final PaletteActionProvider item;
		private final EditPartLocation location;
		private final CommandStack done = new CommandStack();

		PaletteItemDropCommand(PaletteActionProvider item, EditPartLocation location) {
			this.item = item;
			this.location = location;
		}

		@Override
		public void execute() {
			GraphicalViewer viewer = (GraphicalViewer) getHost().getViewer();
			IEditorPart editor = ((DefaultEditDomain) viewer.getEditDomain()).getEditorPart();
			IAction action;
			try {
				if (item.getContributor() != null) {
					ActionContributor contributor = (ActionContributor) Class.forName(item.getContributor(), true, DropEditPolicy.class.getClassLoader()).getDeclaredConstructor().newInstance();
					contributor.setEditor(editor);
					action = contributor.getAction(item.getActionId());
				} else { // an item that names its drop action's class, in the bundle it names (the Images view's)
					Bundle bundle = item instanceof PaletteItemInfo ? Platform.getBundle(((PaletteItemInfo) item).getBundleName()) : null;
					if (bundle == null || item.getActionClassName() == null) {
						return;
					}
					action = (IAction) bundle.loadClass(item.getActionClassName()).getDeclaredConstructor().newInstance();
				}
			} catch (ReflectiveOperationException e) {
				return; // no contributor or action class: nothing to drop
			}
			if (!(action instanceof PaletteDropAction)) {
				return;
			}
			XMLSelectionMediator mediator = viewer instanceof XVEGraphicalViewer ? ((XVEGraphicalViewer) viewer).getSelectionMediator() : null;
			Node node = location != null && location.editPart.getModel() instanceof Node ? (Node) location.editPart.getModel() : null;
			if (mediator != null && node != null) {
				int max = node.getNodeType() == Node.TEXT_NODE ? node.getNodeValue().length() : node.getChildNodes().getLength();
				int offset = Math.max(0, Math.min(location.offset, max));
				mediator.setRange(mediator.createRange(node, offset, node, offset));
			}
			PaletteDropAction drop = (PaletteDropAction) action;
			drop.setEditor(editor);
			drop.setControl(viewer.getControl());
			drop.setCommandStack(done);
			drop.setSelectionMediator(mediator);
			drop.setProperties(item.getProperties());
			drop.setDocument(node == null ? null : node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument());
			drop.run();
		}

		@Override
		public void undo() {
			while (done.canUndo()) {
				done.undo();
			}
		}

		@Override
		public void redo() {
			while (done.canRedo()) {
				done.redo();
			}
		}
	}
}
