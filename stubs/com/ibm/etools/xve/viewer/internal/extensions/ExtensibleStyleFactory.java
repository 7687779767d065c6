/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.internal.extensions;

import com.ibm.etools.xve.renderer.style.StyleOwner;
import com.ibm.etools.xve.renderer.style.XMLStyle;
import com.ibm.etools.xve.renderer.style.XMLStyleFactory;

/** Asks the factories registered for its schema ids, in order. */
public class ExtensibleStyleFactory implements XMLStyleFactory {

	private final StyleFactoryRegistry registry;
	private final String[] ids;

	public ExtensibleStyleFactory(StyleFactoryRegistry registry, String[] ids) {
		this.registry = registry;
		this.ids = ids;
	}

	public XMLStyle createStyle(StyleOwner owner) {
		for (String id : ids) {
			XMLStyleFactory f = registry.get(id);
			XMLStyle s = f != null ? f.createStyle(owner) : null;
			if (s != null) {
				return s;
			}
		}
		return null;
	}
}
