/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.layout.html;

import org.eclipse.draw2d.LayoutManager;

import com.ibm.etools.xve.renderer.figures.IElementFigure;
import com.ibm.etools.xve.renderer.layout.LayoutManagerClassProvider;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;

/** Makes the layout of the first class a provider chooses; keeps the old one when of that class. */
public class LayoutManagerFactoryImpl implements LayoutManagerFactory {

	protected LayoutManagerClassProvider[] getLayoutManagerClassProviders() {
		return new LayoutManagerClassProvider[] { new DefaultLayoutManagerClassProvider() };
	}

	public LayoutManager createLayoutManager(IElementFigure element, LayoutManager old) {
		for (LayoutManagerClassProvider p : getLayoutManagerClassProviders()) {
			Class c = p.getLayoutManagerClass(element);
			if (c != null) {
				if (c.isInstance(old)) {
					return old;
				}
				try {
					return (LayoutManager) c.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					// next provider
				}
			}
		}
		return null;
	}
}
