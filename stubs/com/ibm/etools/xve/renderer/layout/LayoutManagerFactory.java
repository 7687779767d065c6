/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout;

import org.eclipse.draw2d.LayoutManager;

import com.ibm.etools.xve.renderer.figures.IElementFigure;

public interface LayoutManagerFactory {

	/** The layout for the figure; the old one may be kept. Null: this factory has none. */
	LayoutManager createLayoutManager(IElementFigure element, LayoutManager old);
}
