/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;

import com.ibm.etools.xve.renderer.layout.box.LayoutBox;
import com.ibm.etools.xve.renderer.painter.Painter;
import com.ibm.etools.xve.renderer.style.Style;

/** The figure of an element: children flow left to right and wrap; it paints its style's painter. */
public class ElementFigure extends Figure implements IContainerFigure {

	private Style style;
	private Painter painter;
	private boolean selected;
	private final List optionalFragments = new ArrayList();
	private final List fragments = new ArrayList();

	public ElementFigure() {
		FlowLayout layout = new FlowLayout(true);
		layout.setMinorSpacing(2);
		setLayoutManager(layout);
		setBorder(new MarginBorder(2));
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
		setBorder(selected ? new LineBorder(1) : new MarginBorder(2));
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
