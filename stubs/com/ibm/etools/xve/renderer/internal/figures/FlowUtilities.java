/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.internal.figures;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;

public class FlowUtilities {

	public static org.eclipse.swt.graphics.FontMetrics getFontMetrics(Font f) {
		return FigureUtilities.getFontMetrics(f);
	}

	public static Dimension getStringExtents(String s, Font f) {
		return FigureUtilities.getStringExtents(s, f);
	}
}
