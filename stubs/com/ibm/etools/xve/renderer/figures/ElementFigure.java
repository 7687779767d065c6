/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

import com.ibm.etools.xve.renderer.layout.box.LayoutBox;
import com.ibm.etools.xve.renderer.painter.Painter;
import com.ibm.etools.xve.renderer.style.Style;

/**
 * The figure of an element: a box with its tag name at the top, its children (texts and elements) flowing left to
 * right below and wrapping; it paints its style's painter.
 */
public class ElementFigure extends Figure implements IContainerFigure {

	private Style style;
	private Painter painter;
	private boolean selected;
	private String tagName;
	private final List optionalFragments = new ArrayList();
	private final List fragments = new ArrayList();

	public ElementFigure() {
		FlowLayout layout = new FlowLayout(true);
		layout.setMinorSpacing(2);
		setLayoutManager(layout);
		setBorder(new MarginBorder(TOP, 4, 4, 4));
	}

	private static final int TOP = 18;

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = super.getPreferredSize(wHint, hHint).getCopy();
		if (tagName != null) {
			size.width = Math.max(size.width, FigureUtilities.getTextWidth(tagName, getFont()) + 8);
		}
		size.height = Math.max(size.height, TOP + 4);
		return size;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public void setPainter(Painter painter) {
		this.painter = painter;
	}

	public List getOptionalFragments() {
		return optionalFragments;
	}

	public List getFragments() {
		return fragments;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public int getLeftPadding() {
		return getInsets().left;
	}

	public int getRightPadding() {
		return getInsets().right;
	}

	public int getTopPadding() {
		return getInsets().top;
	}

	public int getBottomPadding() {
		return getInsets().bottom;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle box = getBounds();
		graphics.setForegroundColor(selected ? ColorConstants.blue : ColorConstants.gray);
		graphics.drawRectangle(box.x, box.y, box.width - 1, box.height - 1);
		if (tagName != null) {
			graphics.setForegroundColor(ColorConstants.darkGray);
			graphics.drawText(tagName, box.x + 3, box.y + 2);
		}
		if (painter != null) {
			painter.paint(graphics, this);
		}
		for (Object o : optionalFragments) {
			if (o instanceof LayoutBox) {
				Rectangle r = ((LayoutBox) o).getBounds();
				graphics.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
			}
		}
	}
}
