/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

import java.util.List;

/** The figure of a text node. */
public interface ITextFigure extends IElementFigure {

	String getOriginalText();

	List getFragments();
}
