/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

/** Margins a container gives its content. */
public interface ContainerStyle {

	boolean isHorizontalMarginSpecified();

	boolean isVerticalMarginSpecified();

	int getHorizontalMarginPixel();

	int getVerticalMarginPixel();
}
