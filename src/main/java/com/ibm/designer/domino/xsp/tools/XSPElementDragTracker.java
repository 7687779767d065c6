/*
 * Drag tracker that changes element dragging in two ways. During a drag in state 128, a drag
 * between two different cells of one table selects the rectangle of cells between them, and any
 * other drag selects a range from the start location. A collapsed range set inside an unknown-tag
 * form element moves back to the index of its first callback child.
 */
package com.ibm.designer.domino.xsp.tools;

import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.designer.domino.xsp.editpart.UnknownCallbackEditPart;
import com.ibm.designer.domino.xsp.style.XFStyleUnknownTag;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.tools.ElementDragTracker;

import java.util.List;

import org.eclipse.gef.EditPart;

/**
 * Drag tracker implementation used within XSP diagrams
 */
public class XSPElementDragTracker extends ElementDragTracker {
	public XSPElementDragTracker(EditPart source) {
		super(source);
	}

	/**
	 * Both cells must belong to the same table. Otherwise, as for drags out of a table or within
	 * one cell, the plain range from the start selection is used. The view scrolls on each such
	 * event, and the base class is skipped.
	 */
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

	public void setEditPartRange(EditPartLocation start, EditPartLocation end) {
		// a collapsed range inside an unknown tag is moved onto the first callback child before the offset
		if (start!=null && end!=null) {
			EditPart startPart = start.editPart;
			int startOffset = start.offset;
			EditPart endPart = end.editPart;
			int endOffset = end.offset;
			if (startPart!=null && endPart!=null) {
				// Only the first callback child decides the result, because later callbacks have
				// larger indices and cannot pass once it fails. Example: children [text, callback,
				// text] with offset 3 collapse to offset 1, while offset 1 stays unchanged.
				if (startPart == endPart && startOffset == endOffset && startPart instanceof FormElementEditPart) {
					FormElementEditPart fep = (FormElementEditPart) startPart;
					if (fep!=null && fep.getStyle() instanceof XFStyleUnknownTag) {
						List<?> children = fep.getChildren();
						if (children!=null && children.size()>0) {
							for (int i = 0; i < children.size(); i++) {
								if (children.get(i) instanceof UnknownCallbackEditPart) {
									if (startOffset>i) {
										start = new EditPartLocation(startPart, i);
										end = new EditPartLocation(startPart, i);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		super.setEditPartRange(start, end);
	}
}
