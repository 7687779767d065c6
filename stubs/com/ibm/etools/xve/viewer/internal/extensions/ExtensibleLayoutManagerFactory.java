/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

import org.eclipse.draw2d.LayoutManager;

import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;

/** Asks the factories registered for its schema ids, in order. */
public class ExtensibleLayoutManagerFactory implements LayoutManagerFactory {

	private final LayoutManagerFactoryRegistry registry;
	private final String[] ids;

	public ExtensibleLayoutManagerFactory(LayoutManagerFactoryRegistry registry, String[] ids) {
		this.registry = registry;
		this.ids = ids;
	}

	public LayoutManager createLayoutManager(IElementFigure element, LayoutManager old) {
		for (String id : ids) {
			LayoutManagerFactory f = registry.get(id);
			LayoutManager lm = f != null ? f.createLayoutManager(element, old) : null;
			if (lm != null) {
				return lm;
			}
		}
		return null;
	}
}
