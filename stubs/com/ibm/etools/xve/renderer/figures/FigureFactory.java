/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;

public interface FigureFactory {

	IFigure createFigure(EditPart part);
}
