/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout;

import com.ibm.etools.xve.renderer.figures.IElementFigure;

public interface LayoutManagerClassProvider {

	Class getLayoutManagerClass(IElementFigure element);
}
