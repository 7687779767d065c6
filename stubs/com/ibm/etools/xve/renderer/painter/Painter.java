/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.painter;

import org.eclipse.draw2d.Graphics;

import com.ibm.etools.xve.renderer.figures.IContainerFigure;

/** Paints the decoration of an element's figure. */
public interface Painter {

	void paint(Graphics graphics, IContainerFigure figure);
}
