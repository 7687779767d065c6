/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

/** Shows the selection of a range inside an edit part. */
public interface HighlightHandler {

	void setSelection(int start, int end);
}
