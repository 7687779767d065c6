/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.renderer.style;

import org.osgi.framework.Bundle;

/** A style class provider that loads its classes from a bundle. */
public abstract class AbstractStyleClassProvider implements StyleClassProvider {

	private final Bundle bundle;

	protected AbstractStyleClassProvider(Bundle bundle) {
		this.bundle = bundle;
	}

	protected Class loadClass(String name) {
		try {
			return bundle != null ? bundle.loadClass(name) : Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
