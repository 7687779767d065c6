/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.figures;

/** A figure that shows a text caret or a selected range of its text. */
public interface CaretHandler {

	void setSelection(int start, int end);
}
