/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;

/** A figure factory that hands parts it does not know to the next factory. */
public abstract class AbstractFigureFactory implements FigureFactory {

	private final FigureFactory chained;

	protected AbstractFigureFactory() {
		this(null);
	}

	protected AbstractFigureFactory(FigureFactory chained) {
		this.chained = chained;
	}

	public IFigure createFigure(EditPart part) {
		return chained != null ? chained.createFigure(part) : null;
	}
}
