/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.box;

import java.util.ArrayList;
import java.util.List;

import com.ibm.etools.xve.renderer.figures.IElementFigure;

/** A box of an element's figure that may hold other boxes and draw borders on some sides. */
public class OffsetBox extends LayoutBox {

	private IElementFigure owner;
	private int borderSides;
	private boolean selected;
	private final List children = new ArrayList();

	public void setOwner(IElementFigure owner) {
		this.owner = owner;
	}

	public IElementFigure getOwner() {
		return owner;
	}

	/** Sides to draw (bits 1 left, 2 top, 4 right, 8 bottom) and whether the box is selected. */
	public void setBorder(int sides, boolean selected) {
		this.borderSides = sides;
		this.selected = selected;
	}

	public int getBorderSides() {
		return borderSides;
	}

	public boolean isSelected() {
		return selected;
	}

	public void add(OffsetBox box) {
		children.add(box);
	}

	public List getChildren() {
		return children;
	}

	@Override
	public OffsetBox getCopy() {
		OffsetBox b = new OffsetBox();
		b.x = x;
		b.y = y;
		b.width = width;
		b.height = height;
		b.owner = owner;
		b.borderSides = borderSides;
		return b;
	}
}
