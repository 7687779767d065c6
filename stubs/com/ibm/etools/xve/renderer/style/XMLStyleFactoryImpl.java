/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import com.ibm.etools.xve.renderer.style.html.HTMLStyleImpl;

/** Makes the style of an element from the first class a provider chooses (HTMLStyleImpl by default). */
public class XMLStyleFactoryImpl implements XMLStyleFactory {

	protected StyleClassProvider[] getStyleClassProviders() {
		return new StyleClassProvider[0];
	}

	public XMLStyle createStyle(StyleOwner owner) {
		for (StyleClassProvider p : getStyleClassProviders()) {
			Class c = p.getStyleClass(owner);
			if (c != null) {
				try {
					XMLStyle s = (XMLStyle) c.getDeclaredConstructor().newInstance();
					if (s instanceof HTMLStyleImpl) {
						((HTMLStyleImpl) s).setStyleOwner(owner);
					}
					return s;
				} catch (ReflectiveOperationException e) {
					// next provider
				}
			}
		}
		HTMLStyleImpl s = new HTMLStyleImpl();
		s.setStyleOwner(owner);
		return s;
	}
}
