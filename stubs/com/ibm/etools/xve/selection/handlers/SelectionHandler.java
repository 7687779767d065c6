/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

import com.ibm.etools.xve.selection.EditPartLocation;

/** How an edit part takes part in caret moves and selections. */
public interface SelectionHandler {

	boolean acceptCaret();

	boolean acceptNodeSelection();

	boolean acceptMultiSelection(List editParts);

	boolean canSelectChild();

	boolean queryNodeSelection(Point relativeMouse);

	EditPartLocation getNextLocation(CaretSearch search);

	int getCaretOffset(Point relativeMouse);

	Rectangle getCaretRect(int offset);

	boolean isInline();

	boolean isBlock();

	boolean isVisible();
}
