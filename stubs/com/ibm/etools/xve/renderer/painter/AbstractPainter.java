/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.painter;

import org.eclipse.draw2d.Graphics;

import com.ibm.etools.xve.renderer.figures.IContainerFigure;

public abstract class AbstractPainter implements Painter {

	public void paint(Graphics graphics, IContainerFigure figure) {
		paintFigure(graphics, figure);
	}

	protected void paintFigure(Graphics graphics, IContainerFigure figure) {
	}
}
