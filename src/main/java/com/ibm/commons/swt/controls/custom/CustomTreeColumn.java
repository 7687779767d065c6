package com.ibm.commons.swt.controls.custom;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A tree column with an id, whose width is given in pixels (unit 0) or in percent of the tree
 * (unit 2, kept when the tree is resized).
 */
public class CustomTreeColumn extends TreeColumn implements ICustomControl {

	public static final int UNIT_PIXEL = 0, UNIT_PERCENT = 2;

	private int widthUnit = UNIT_PIXEL;
	private int colWidth;

	public CustomTreeColumn(Tree parent, int style, String id) {
		super(parent, style);
		setData(ID, id);
		// The listener sits on the tree, so a percent width is worked out again at each resize.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				applyWidth();
			}
		});
	}

	public String getCustomId() {
		return (String) getData(ID);
	}

	public void setWidthUnit(int unit) {
		this.widthUnit = unit;
		applyWidth();
	}

	public void setColWidth(int width) {
		this.colWidth = width;
		applyWidth();
	}

	private void applyWidth() {
		// The listener stays on the tree and may fire after this column is disposed.
		if (isDisposed()) {
			return;
		}
		// Percent uses integer division of the client width, e.g. 25% of 401 gives 100; any other
		// unit takes colWidth as pixels.
		setWidth(widthUnit == UNIT_PERCENT ? getParent().getClientArea().width * colWidth / 100 : colWidth);
	}

	@Override
	protected void checkSubclass() {
	}
}
