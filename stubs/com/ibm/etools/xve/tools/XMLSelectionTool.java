/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.tools;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.tools.SelectionTool;

/** The selection tool of a visual editor. */
public class XMLSelectionTool extends SelectionTool {

	private Point clipToView(Point p) {
		if (getCurrentViewer() != null && getCurrentViewer().getControl() != null) {
			org.eclipse.swt.graphics.Rectangle a = getCurrentViewer().getControl().getBounds();
			return new Point(Math.max(0, Math.min(p.x, a.width - 1)), Math.max(0, Math.min(p.y, a.height - 1)));
		}
		return p;
	}
}
