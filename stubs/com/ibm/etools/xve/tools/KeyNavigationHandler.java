/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.tools;

import java.util.Collections;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.KeyHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.EditPartRange;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.selection.handlers.CaretSearch;
import com.ibm.etools.xve.selection.handlers.SelectionHandler;

/** Moves the caret with the arrow, home and end keys (shift extends the selection). */
public class KeyNavigationHandler extends KeyHandler {

	private final XVEGraphicalViewerImpl viewer;

	public KeyNavigationHandler(XVEGraphicalViewerImpl viewer) {
		this.viewer = viewer;
	}

	protected XVEGraphicalViewerImpl getViewer() {
		return viewer;
	}

	protected XMLSelectionMediator getSelectionMediator() {
		return viewer.getSelectionMediator();
	}

	protected SelectionHandler getSelectionHandler(EditPart part) {
		return viewer.getSelectionHandlerFactory().createSelectionHandler((GraphicalEditPart) part);
	}

	/**
	 * The caret location at the edge of a part, seen from its parent: before the part when moving
	 * forward, after it when moving back; null for the root.
	 */
	protected EditPartLocation findStartLocation(EditPart part, boolean reverse) {
		EditPart parent = part.getParent();
		if (parent == null || parent == viewer.getRootEditPart()) {
			return null;
		}
		int index = parent.getChildren().indexOf(part);
		return new EditPartLocation(parent, reverse ? index + 1 : index);
	}

	protected void setEditPartRange(EditPart start, int startOffset, EditPart end, int endOffset) {
		XMLSelectionMediator m = getSelectionMediator();
		m.setEditPartRange(m.createEditPartRange(new EditPartLocation(start, startOffset), new EditPartLocation(end, endOffset)));
	}

	/** Selects one part as a whole. */
	protected void setEditPartList(EditPart part) {
		getSelectionMediator().setEditPartList(Collections.singletonList(part));
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		boolean shift = (event.stateMask & SWT.SHIFT) != 0;
		switch (event.keyCode) {
		case SWT.ARROW_LEFT:
			return navigate(event.keyCode, true, shift);
		case SWT.ARROW_RIGHT:
			return navigate(event.keyCode, false, shift);
		case SWT.ARROW_UP:
			return navigate(event.keyCode, true, shift);
		case SWT.ARROW_DOWN:
			return navigate(event.keyCode, false, shift);
		default:
			return super.keyPressed(event);
		}
	}

	protected CaretSearch createCaretSearch(int eventNum, boolean reverse, boolean selection) {
		int unit = eventNum == SWT.ARROW_UP || eventNum == SWT.ARROW_DOWN ? 3 : 1;
		return new CaretSearch(unit, !reverse, false);
	}

	/** Moves the caret one step; with selection the range keeps its start. */
	protected boolean navigate(int eventNum, boolean reverse, boolean selection) {
		EditPartRange range = getSelectionMediator().getEditPartRange();
		if (range == null) {
			return false;
		}
		CaretSearch search = createCaretSearch(eventNum, reverse, selection);
		search.setLocation(range.getEnd());
		if (!(range.getEnd().editPart instanceof org.eclipse.gef.GraphicalEditPart)) {
			return false;
		}
		SelectionHandler h = viewer.getSelectionHandlerFactory().createSelectionHandler((org.eclipse.gef.GraphicalEditPart) range.getEnd().editPart);
		EditPartLocation next = h.getNextLocation(search);
		if (next == null) {
			return false;
		}
		getSelectionMediator().setEditPartRange(getSelectionMediator().createEditPartRange(selection ? range.getStart() : next, next));
		return true;
	}
}
