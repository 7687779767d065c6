package com.ibm.commons.xsdutil.xsd;

import org.eclipse.xsd.XSDComponent;

/**
 * A schema component (element or attribute declaration) as an item of a schema tree; two wrappers
 * of the same component are equal.
 */
public class XSDConcreteComponentWrapper {

	private final XSDComponent component;

	public XSDConcreteComponentWrapper(XSDComponent component) {
		this.component = component;
	}

	public XSDComponent getComponent() {
		return component;
	}

	@Override
	public boolean equals(Object o) {
		// Components are compared by identity, not equals, so alike but distinct declarations stay
		// apart.
		return o instanceof XSDConcreteComponentWrapper && ((XSDConcreteComponentWrapper) o).component == component;
	}

	@Override
	public int hashCode() {
		// Matches the identity test in equals, as the hash contract requires.
		return System.identityHashCode(component);
	}
}
