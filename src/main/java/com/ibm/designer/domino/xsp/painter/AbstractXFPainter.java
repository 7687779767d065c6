/*
 * Paints an element figure in two steps: paintFigure checks that the figure, its style and its
 * rectangle are usable and hands the drawing to a subclass through paintRectangle. Then, if the
 * figure is selected and paintSelectedInverseRectangle allows it, it fills the same rectangle in
 * XOR mode. Subclasses may also replace getRectangle, which by default takes the first layout
 * fragment. Graphics state is pushed around the XOR fill so its mode and color do not leak into
 * later painting.
 */
package com.ibm.designer.domino.xsp.painter;

import com.ibm.etools.xve.renderer.figures.IContainerFigure;
import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.painter.AbstractPainter;
import com.ibm.etools.xve.renderer.style.ColorPool;
import com.ibm.etools.xve.renderer.style.Style;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public abstract class AbstractXFPainter extends AbstractPainter {

	/**
	 * A container that is not an IElementFigure becomes null through the caught cast, and nothing
	 * is painted.
	 */
	protected void paintFigure(Graphics graphics, IContainerFigure element) {
		IElementFigure elementFigure = null;
		try
		{
			elementFigure = (IElementFigure) element;
		}
		catch (ClassCastException e)
		{
			elementFigure = null;
		}
		if (graphics == null || elementFigure == null)
			return;
		
		Style style = elementFigure.getStyle();
		if (style == null) return;
		
		Rectangle rectangle = getRectangle(elementFigure);
		// A zero or negative size means there is nothing to paint. For example, a fragment of
		// width 0 skips both the subclass painting and the selection overlay.
		if (rectangle == null || rectangle.width <= 0 || rectangle.height <= 0)
			return;
		
		paintRectangle(rectangle, elementFigure, style, graphics);

		// check if selected figures need an inverted painting: by default, it is true
		if (paintSelectedInverseRectangle() && elementFigure.isSelected()) {
			graphics.pushState();
			
			// If the pool returns null, the fill uses whatever background color is already
			// current.
			Color xorColor = ColorPool.getInstance().getDefaultColor(1);
			if (xorColor != null) {
				graphics.setBackgroundColor(xorColor);
			}
			
			// XOR mode inverts the pixels paintRectangle already drew, so this step must come
			// after it.
			graphics.setXORMode(true);
			graphics.fillRectangle(rectangle);
			
			// Release the shared color
			ColorPool.getInstance().releaseColor(xorColor);
			
			graphics.popState();
		}
	}

	protected abstract void paintRectangle(Rectangle rectangle,
										   IElementFigure fig,
										   Style styleObject,
										   Graphics graphics);
	
	/**
	 * Only the first fragment is used. A null or empty list, or a first fragment that is not a
	 * Rectangle, gives null, which paintFigure treats as nothing to paint.
	 */
	protected Rectangle getRectangle(IElementFigure fig) {
		Rectangle rv = null;
		List fragments = fig.getFragments();
		if (fragments != null) {
			if (fragments.size() > 0) {
				try
				{
					rv = (Rectangle) fragments.get(0);
				}
				catch (ClassCastException e)
				{
					rv = null;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Subclasses return false to skip the XOR selection overlay.
	 */
	protected boolean paintSelectedInverseRectangle() {
		return true;
	}
}
