/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import java.util.List;

import org.eclipse.draw2d.IFigure;

import com.ibm.etools.xve.renderer.style.Style;

/** The figure of an element: its style and the boxes its layout placed. */
public interface IElementFigure extends IFigure {

	Style getStyle();

	/** Boxes a layout adds besides the children (icons, labels). */
	List getOptionalFragments();

	List getFragments();

	boolean isSelected();
}
