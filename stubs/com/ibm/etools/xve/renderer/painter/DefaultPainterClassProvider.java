/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.painter;

import com.ibm.etools.xve.renderer.style.Style;

/** No decoration by default. */
public class DefaultPainterClassProvider implements PainterClassProvider {

	public Class getPainterClass(Style style) {
		return null;
	}
}
