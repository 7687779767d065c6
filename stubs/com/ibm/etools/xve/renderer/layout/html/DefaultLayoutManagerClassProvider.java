/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.html;

import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.layout.LayoutManagerClassProvider;

/** Every element flows inline. */
public class DefaultLayoutManagerClassProvider implements LayoutManagerClassProvider {

	public Class getLayoutManagerClass(IElementFigure element) {
		return InlineFlowLayout.class;
	}
}
