/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.box;

import java.util.ArrayList;
import java.util.List;

/** One line of a flow layout: boxes placed left to right up to the line's width. */
public class LineBox extends LayoutBox {

	private final int maxWidth;
	private final List boxes = new ArrayList();

	public LineBox(int x, int y, int maxWidth) {
		this.x = x;
		this.y = y;
		this.maxWidth = maxWidth;
	}

	public int getRemainingWidth() {
		return maxWidth - width;
	}

	public void add(OffsetBox box) {
		boxes.add(box);
		width += box.width;
		height = Math.max(height, box.height);
	}

	public List getBoxes() {
		return boxes;
	}
}
