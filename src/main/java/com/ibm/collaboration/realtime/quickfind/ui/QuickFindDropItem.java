package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import org.eclipse.swt.graphics.Image;

/** A row of the quick-find drop-down: a result, its image and its lines. */
public abstract class QuickFindDropItem {

	private final QuickFindDropDown dropDown;
	private final QuickFindResult result;
	/** The row's image, for the rows that set it when made. */
	protected Image image;

	/**
	 * Provider rows are made by reflection through a public constructor with these two argument
	 * types, so a dropItem class needs one.
	 */
	protected QuickFindDropItem(QuickFindDropDown dropDown, QuickFindResult result) {
		this.dropDown = dropDown;
		this.result = result;
	}

	public QuickFindDropDown getDropDown() {
		return dropDown;
	}

	public QuickFindResult getResult() {
		return result;
	}

	protected abstract Image getImage();

	/** The result's lines, side by side. */
	protected String getText() {
		StringBuilder b = new StringBuilder();
		for (String line : result.getResults()) {
			if (line != null && line.length() > 0) {
				// Empty and null lines are skipped and the rest are joined with " - ", e.g.
				// {"Ann", null, "Sales"} gives "Ann - Sales".
				b.append(b.length() == 0 ? "" : " - ").append(line); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return b.toString();
	}
}
