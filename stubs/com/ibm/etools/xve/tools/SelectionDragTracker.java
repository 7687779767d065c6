/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.tools;

import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.SelectEditPartTracker;
import org.w3c.dom.Node;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;

/**
 * Drags a caret selection: the range runs from where the drag started to the location under the
 * mouse.
 */
public class SelectionDragTracker extends SelectEditPartTracker {

	private EditPartLocation startSel;

	public SelectionDragTracker(EditPart source) {
		super(source);
	}

	protected EditPartLocation getStartSel() {
		if (startSel == null) {
			startSel = new EditPartLocation(getSourceEditPart(), caretOffset(getSourceEditPart(), getStartLocation()));
		}
		return startSel;
	}

	private XMLSelectionMediator mediator() {
		EditPartViewer v = getCurrentViewer();
		return v instanceof XVEGraphicalViewer ? ((XVEGraphicalViewer) v).getSelectionMediator() : null;
	}

	protected XMLSelectionMediator getSelectionMediator() {
		return mediator();
	}

	protected SelectionHandler getSelectionHandler(EditPart part) {
		return ((XVEGraphicalViewer) getCurrentViewer()).getSelectionHandlerFactory().createSelectionHandler((GraphicalEditPart) part);
	}

	/** The parts selected as a whole, or null. */
	protected List getEditPartList() {
		XMLSelectionMediator m = mediator();
		return m != null ? m.getEditPartList() : null;
	}

	private int caretOffset(EditPart part, Point p) {
		EditPartViewer v = getCurrentViewer();
		if (!(v instanceof XVEGraphicalViewer) || !(part instanceof GraphicalEditPart)) {
			return 0;
		}
		SelectionHandler h = ((XVEGraphicalViewer) v).getSelectionHandlerFactory().createSelectionHandler((GraphicalEditPart) part);
		Point rel = p.getCopy();
		((GraphicalEditPart) part).getFigure().translateToRelative(rel);
		return h.getCaretOffset(rel);
	}

	/** The location under the mouse. */
	protected EditPartLocation getEditPartLocation() {
		EditPart target = getCurrentViewer().findObjectAt(getLocation());
		return target != null ? new EditPartLocation(target, caretOffset(target, getLocation())) : null;
	}

	protected void setEditPartRange(EditPartLocation start, EditPartLocation end) {
		XMLSelectionMediator m = mediator();
		if (m != null) {
			m.setEditPartRange(m.createEditPartRange(start, end));
		}
	}

	protected void setEditPartList(List parts) {
		XMLSelectionMediator m = mediator();
		if (m != null) {
			m.setEditPartList(parts);
		}
	}

	/**
	 * A click selects the node under the mouse as a whole (a click on the page's root: the caret at its end), in the
	 * mediator before the viewer tells of its selection.
	 */
	@Override
	protected void performSelection() {
		XMLSelectionMediator m = mediator();
		Object model = getSourceEditPart().getModel();
		if (m != null && model instanceof Node && ((Node) model).getParentNode() != null) {
			Node n = (Node) model;
			int end = n.getChildNodes().getLength();
			XMLNodeList nodes = new XMLNodeList();
			nodes.appendNode(n);
			if (n.getParentNode().getNodeType() == Node.DOCUMENT_NODE) {
				m.setRange(m.createRange(n, end, n, end));
			} else {
				m.setNodeList(nodes);
			}
		}
		super.performSelection();
	}

	@Override
	protected boolean handleDragInProgress() {
		EditPartLocation loc = getEditPartLocation();
		if (loc != null) {
			setEditPartRange(getStartSel(), loc);
		}
		return true;
	}

	/** Scrolls the view when the mouse is dragged past its edge. */
	protected void scrollByDrag(Point p) {
		if (getCurrentViewer().getControl() instanceof FigureCanvas) {
			FigureCanvas c = (FigureCanvas) getCurrentViewer().getControl();
			org.eclipse.swt.graphics.Rectangle a = c.getClientArea();
			int dx = p.x < 0 ? p.x : p.x > a.width ? p.x - a.width : 0;
			int dy = p.y < 0 ? p.y : p.y > a.height ? p.y - a.height : 0;
			if (dx != 0 || dy != 0) {
				Point o = c.getViewport().getViewLocation();
				c.scrollTo(o.x + dx, o.y + dy);
			}
		}
	}

	/** The point moved inside the visible area of the view. */
	private Point clipToView(Point p) {
		if (getCurrentViewer() != null && getCurrentViewer().getControl() != null) {
			org.eclipse.swt.graphics.Rectangle a = getCurrentViewer().getControl().getBounds();
			return new Point(Math.max(0, Math.min(p.x, a.width - 1)), Math.max(0, Math.min(p.y, a.height - 1)));
		}
		return p;
	}
}
