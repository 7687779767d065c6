/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.box;

import org.eclipse.draw2d.geometry.Rectangle;

/** A placed rectangle of a flow layout. */
public class LayoutBox extends Rectangle {

	private static final long serialVersionUID = 1L;

	public Rectangle getBounds() {
		return new Rectangle(x, y, width, height);
	}

	@Override
	public LayoutBox getCopy() {
		LayoutBox b = new LayoutBox();
		b.x = x;
		b.y = y;
		b.width = width;
		b.height = height;
		return b;
	}
}
