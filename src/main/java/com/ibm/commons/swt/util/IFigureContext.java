package com.ibm.commons.swt.util;

import org.eclipse.draw2d.IFigure;

import com.ibm.commons.css.api.CSSLengthUnits;

/**
 * What CSS lengths of an element are measured against: its figure, font and container.
 */
public interface IFigureContext {

	IFigure getFigure();

	int getFontSize();

	/**
	 * Pixels per inch, across and down.
	 */
	int getPixelsPerInchX();

	int getPixelsPerInchY();

	int getContainingWidth();

	int getContainingHeight();

	int getWidth();

	int getHeight();

	int getWidthAfterPadding();

	int getHeightAfterPadding();

	/**
	 * Whether lengths in these units can be measured for that type of element.
	 */
	boolean isUnitSupported(int elementType, CSSLengthUnits units);

	void dipose();
}
