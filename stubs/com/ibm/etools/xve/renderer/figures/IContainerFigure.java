/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

/** The figure of an element that holds other figures. */
public interface IContainerFigure extends IElementFigure {
}
