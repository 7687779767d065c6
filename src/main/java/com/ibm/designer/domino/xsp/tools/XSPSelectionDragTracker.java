/*
 * Selection drag tracker for XSP views. During a drag in state 128 it selects a rectangle of table
 * cells when start and end lie in different cells of one table, selects a plain range otherwise,
 * and scrolls as it goes. Pointer positions are clamped so x never falls left of the view figure.
 * A pointer below the view's content on a document edit part maps to the end of the view.
 */
package com.ibm.designer.domino.xsp.tools;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.editpart.DocumentEditPart;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.tools.SelectionDragTracker;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;

public class XSPSelectionDragTracker extends SelectionDragTracker {

	public XSPSelectionDragTracker(EditPart source) {
		super(source);
	}
	
	protected boolean handleDragInProgress() {
		if (isInState(128)) {
			EditPartLocation location = getEditPartLocation();
			if (location != null) {
				EditPart startCell = TableMatrix.getCell(getStartSel().editPart);
				EditPart endCell = TableMatrix.getCell(location.editPart);
				EditPart startTable = startCell!=null? TableMatrix.getTable(startCell):null;
				EditPart endTable = endCell!=null? TableMatrix.getTable(endCell):null;

				if (startCell != null && endCell != null && startCell != endCell && startTable != null && startTable == endTable) {
					setEditPartList(new TableMatrix(startTable).getRectangle(startCell, endCell));
				} else {
					setEditPartRange(getStartSel(), location);
				}
				
			}
			scrollByDrag(getLocation());
			return true;
		} else {
			return super.handleDragInProgress();
		}
	}

	protected Point getLocation() {
		return clipToView(super.getLocation());
	}

	/**
	 * Works on a copy so the point from the base class stays unchanged, and only x is clamped.
	 * Example: a pointer at x 5, with the view's absolute left edge at 20, becomes x 20.
	 */
	private Point clipToView(Point p) {
		p = p.getCopy();
		XVENodeEditPart root = EditorUtils.findView(getCurrentViewer().getContents());
		if (root instanceof GraphicalEditPart) {
			IFigure fig = ((GraphicalEditPart)root).getFigure();
			Rectangle bounds = fig.getBounds().getCopy();
			fig.translateToAbsolute(bounds);
			p.x = Math.max(p.x, bounds.x);  
		}
		return p;
	}
	
	/**
	 * The returned offset equals the root's child count, which puts the location after the last
	 * child; with four children it is offset 4.
	 */
	protected EditPartLocation getEditPartLocation() {
		if (getSourceEditPart() instanceof DocumentEditPart) {
			EditPart root = EditorUtils.findView(getSourceEditPart());
			if (root!=null && root instanceof GraphicalEditPart) {
				int contentHeight = ((GraphicalEditPart)root).getFigure().getBounds().bottom();
				if (getLocation().y>contentHeight) {
					return new EditPartLocation(root,root.getChildren().size());
				}
			}
		}
		return super.getEditPartLocation();
	}
	
}
