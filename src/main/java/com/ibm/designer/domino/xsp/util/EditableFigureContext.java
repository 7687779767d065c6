package com.ibm.designer.domino.xsp.util;

import org.eclipse.gef.EditPart;

/**
 * Figure context whose containing width can be widened by an extra amount set from outside.
 */
public class EditableFigureContext extends FigureContext {
	private int _extraContainingWidth = 0;

	public EditableFigureContext(EditPart editPart) {
		super(editPart);
	}

	public int getContainingWidth() {
		int caw = super.getContainingWidth();
		return caw + _extraContainingWidth;
	}

	public void addContainingWidth(int _extraContainingWidth) {
		// Replaces any earlier extra amount rather than adding to it; with a base width of 300,
		// two calls with 20 and then 30 give 330.
		this._extraContainingWidth = _extraContainingWidth;
	}
}
