/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

import com.ibm.etools.xve.renderer.painter.Painter;
import com.ibm.etools.xve.renderer.painter.PainterFactory;
import com.ibm.etools.xve.renderer.style.Style;

/** Asks the factories registered for its schema ids, in order. */
public class ExtensiblePainterFactory implements PainterFactory {

	private final PainterFactoryRegistry registry;
	private final String[] ids;

	public ExtensiblePainterFactory(PainterFactoryRegistry registry, String[] ids) {
		this.registry = registry;
		this.ids = ids;
	}

	public Painter createPainter(Style style, Painter old) {
		for (String id : ids) {
			PainterFactory f = registry.get(id);
			Painter p = f != null ? f.createPainter(style, old) : null;
			if (p != null) {
				return p;
			}
		}
		return null;
	}
}
