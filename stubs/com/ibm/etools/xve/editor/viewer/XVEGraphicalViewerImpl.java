/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.viewer;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.w3c.dom.Node;

import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.EditPartRange;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.DefaultSelectionHandlerFactory;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;
import com.ibm.etools.xve.tools.DefaultDragTrackerFactory;
import com.ibm.etools.xve.viewer.XMLGraphicalViewerImpl;

public class XVEGraphicalViewerImpl extends XMLGraphicalViewerImpl implements XVEGraphicalViewer {

	private final XMLSelectionMediator mediator = new XMLSelectionMediator();
	private SelectionHandlerFactory selectionHandlerFactory = new DefaultSelectionHandlerFactory();
	private DefaultDragTrackerFactory dragTrackerFactory = new DefaultDragTrackerFactory();
	private boolean editable = true;
	private boolean caretExposed;

	public XVEGraphicalViewerImpl() {
		setKeyHandler(new com.ibm.etools.xve.tools.KeyNavigationHandler(this)); // the caret keys of the text view
	}

	public EditPart getActiveDocumentEditPart() {
		return getContents();
	}

	public EditPart getActiveEditPart(Node node) {
		return (EditPart) getEditPartRegistry().get(node);
	}

	public SelectionHandlerFactory getSelectionHandlerFactory() {
		return selectionHandlerFactory;
	}

	public void setSelectionHandlerFactory(SelectionHandlerFactory factory) {
		this.selectionHandlerFactory = factory;
	}

	public DefaultDragTrackerFactory getDragTrackerFactory() {
		return dragTrackerFactory;
	}

	public void setDragTrackerFactory(DefaultDragTrackerFactory factory) {
		this.dragTrackerFactory = factory;
	}

	public XMLSelectionMediator getSelectionMediator() {
		return mediator;
	}

	public void updateState(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

	/** Scrolls the caret into view when asked to. */
	public void exposeCaret(boolean expose, boolean center) {
		caretExposed = expose;
		Point p = getCaretLocation();
		if (expose && p != null && getControl() instanceof FigureCanvas) {
			FigureCanvas c = (FigureCanvas) getControl();
			Rectangle area = getClientArea();
			if (!area.contains(p)) {
				c.scrollTo(center ? Math.max(0, p.x - area.width / 2) : p.x, center ? Math.max(0, p.y - area.height / 2) : p.y);
			}
		}
	}

	private final org.eclipse.core.runtime.ListenerList<org.eclipse.jface.viewers.ISelectionChangedListener> postListeners = new org.eclipse.core.runtime.ListenerList<>();
	private Point caretLocation;

	public void addPostSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {
		postListeners.add(l);
	}

	public void removePostSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {
		postListeners.remove(l);
	}

	@Override
	protected void fireSelectionChanged() {
		super.fireSelectionChanged();
		org.eclipse.jface.viewers.SelectionChangedEvent e = new org.eclipse.jface.viewers.SelectionChangedEvent(this, getSelection());
		for (org.eclipse.jface.viewers.ISelectionChangedListener l : postListeners) {
			l.selectionChanged(e);
		}
	}

	/** Puts the caret at a point of the view (a caret move by mouse or from the source). */
	public void setCaretLocation(Point p) {
		caretLocation = p;
	}

	/** The top-left of the caret, in viewer coordinates; null without a caret. */
	public Point getCaretLocation() {
		EditPartRange r = mediator.getEditPartRange();
		if (r == null) {
			return caretLocation;
		}
		EditPartLocation end = r.getEnd();
		if (!(end.editPart instanceof GraphicalEditPart)) {
			return null;
		}
		Rectangle b = ((GraphicalEditPart) end.editPart).getFigure().getBounds();
		return new Point(b.x, b.y);
	}

	public Rectangle getClientArea() {
		if (getControl() instanceof FigureCanvas) {
			org.eclipse.swt.graphics.Rectangle a = ((FigureCanvas) getControl()).getClientArea();
			Point o = ((FigureCanvas) getControl()).getViewport().getViewLocation();
			return new Rectangle(o.x, o.y, a.width, a.height);
		}
		return new Rectangle();
	}

	public void scrollBy(int dx, int dy) {
		if (getControl() instanceof FigureCanvas) {
			FigureCanvas c = (FigureCanvas) getControl();
			Point o = c.getViewport().getViewLocation();
			c.scrollTo(o.x + dx, o.y + dy);
		}
	}

	/** Lays out and repaints the whole view. */
	public void updateView() {
		if (getContents() != null) {
			getContents().refresh();
		}
		if (getControl() instanceof FigureCanvas) {
			((FigureCanvas) getControl()).getContents().revalidate();
		}
	}

	boolean isCaretExposed() {
		return caretExposed;
	}
}
