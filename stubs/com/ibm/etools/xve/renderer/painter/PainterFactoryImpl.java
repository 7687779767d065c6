/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.painter;

import com.ibm.etools.xve.renderer.style.Style;

/** Makes the painter of the first class a provider chooses; keeps the old one when of that class. */
public class PainterFactoryImpl implements PainterFactory {

	protected PainterClassProvider[] getPainterClassProviders() {
		return new PainterClassProvider[] { new DefaultPainterClassProvider() };
	}

	public Painter createPainter(Style style, Painter old) {
		for (PainterClassProvider p : getPainterClassProviders()) {
			Class c = p.getPainterClass(style);
			if (c != null) {
				if (c.isInstance(old)) {
					return old;
				}
				try {
					return (Painter) c.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					// next provider
				}
			}
		}
		return null;
	}
}
