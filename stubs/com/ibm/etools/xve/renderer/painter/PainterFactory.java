/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.painter;

import com.ibm.etools.xve.renderer.style.Style;

public interface PainterFactory {

	/** The painter for a style; null: this factory has none. */
	Painter createPainter(Style style, Painter old);
}
