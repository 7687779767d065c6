/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.html;

import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

import com.ibm.etools.xve.renderer.layout.box.LineBox;
import com.ibm.etools.xve.renderer.layout.box.OffsetBox;

/**
 * Lays out a figure's children and its added boxes in lines, left to right, wrapping at the
 * figure's width.
 */
public class InlineFlowLayout extends AbstractLayout {

	protected IFigure flowFigure;
	private LineBox currentLine;
	private Rectangle area;
	private int nextY;

	public InlineFlowLayout() {
	}

	protected LineBox getCurrentLine() {
		if (currentLine == null && area != null) {
			currentLine = new LineBox(area.x, nextY, area.width);
		}
		return currentLine;
	}

	protected void endLine() {
		if (currentLine != null) {
			nextY = currentLine.y + currentLine.height;
			currentLine = null;
		}
	}

	protected void addToCurrentLine(OffsetBox box) {
		LineBox line = getCurrentLine();
		if (line != null) {
			line.add(box);
		}
	}

	public void layout(IFigure container) {
		flowFigure = container;
		area = container.getClientArea();
		nextY = area.y;
		currentLine = null;
		if (container instanceof com.ibm.etools.xve.renderer.figures.IElementFigure) {
			List frags = ((com.ibm.etools.xve.renderer.figures.IElementFigure) container).getOptionalFragments();
			if (frags != null) {
				frags.clear();
			}
		}
		layoutChildren();
		endLine();
	}

	/** Places each child at the end of the current line, starting a new line when it does not fit. */
	protected void layoutChildren() {
		for (Object o : flowFigure.getChildren()) {
			IFigure child = (IFigure) o;
			Dimension d = child.getPreferredSize();
			LineBox line = getCurrentLine();
			if (line.width > 0 && line.getRemainingWidth() < d.width) {
				endLine();
				line = getCurrentLine();
			}
			OffsetBox b = new OffsetBox();
			b.x = line.right();
			b.y = line.y;
			b.width = d.width;
			b.height = d.height;
			child.setBounds(b.getBounds());
			line.add(b);
		}
	}

	@Override
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
		int w = 0, h = 0;
		for (Object o : container.getChildren()) {
			Dimension d = ((IFigure) o).getPreferredSize();
			w += d.width;
			h = Math.max(h, d.height);
		}
		return new Dimension(w, h).expand(container.getInsets().getWidth(), container.getInsets().getHeight());
	}
}
