/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/** The computed look of an element: values by property id. */
public interface Style {

	int getDisplayType();

	Color getColor(int propId);

	Image getImage(int propId);

	String getText(int propId);

	Length getLength(int propId);

	CSSFont getDefaultCSSFont();

	CSSFont getCSSFont();
}
