package com.ibm.designer.domino.xsp.tools;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;

/**
 * Wraps a list of edit parts and records the table they all sit in, if every part is a cell of
 * that same table.
 */
public class AdditionalInfo {
	private final List editPartList;
	public final EditPart table;

	public AdditionalInfo(List editPartList) {
		this.editPartList = editPartList;
		table = getTable(editPartList);
	}

	public boolean isCellSelected() {
		if (table != null) {
			return true;
		}
		return false;
	}

	public EditPart getStartCell() {
		// Start and end cells rely on list order; no sorting is done here.
		return isCellSelected() ? (EditPart) editPartList.get(0) : null;
	}

	public EditPart getEndCell() {
		return isCellSelected() ? (EditPart) editPartList.get(editPartList.size() - 1) : null;
	}

	private EditPart getTable(List editPartList) {
		EditPart table = null;
		// An empty or null list yields no table, so isCellSelected() is false.
		if (editPartList != null && !editPartList.isEmpty()) {
			for (Iterator i = editPartList.iterator(); i.hasNext();) {
				EditPart currentEditPart = (EditPart) i.next();

				// Validate - all EditParts belong to a Table and they are cells
				// and they are part of the same table
				// If 1 fails then none are cell selected
				if (!TableMatrix.isCell(currentEditPart)) {
					return null;
				} else {
					EditPart currentTable = TableMatrix.getTable(currentEditPart);
					if (table == null) {
						// First element set it
						table = currentTable;
					} else {
						// Identity comparison: the parts must share the same table edit part
						// instance.
						if (table != currentTable) {
							// Already set or the current part does not belong to
							// the same table
							// not cell selected
							return null;
						}
					}
				}
			}

		}
		return table;
	}

	public List getEditPartsList() {
		return editPartList;
	}

}
