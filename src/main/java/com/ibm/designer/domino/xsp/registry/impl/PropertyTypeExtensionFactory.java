/*
 * Property extension factory whose createExtension yields PropertyTypeExtensionImpl. The parsing
 * and update overrides only delegate, so tags are handled as in PropertyExtensionFactory, and that
 * class's cast to PropertyExtensionImpl succeeds because the created type extends it.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import org.w3c.dom.Element;

public class PropertyTypeExtensionFactory extends PropertyExtensionFactory {

	public PropertyTypeExtensionFactory(String name) {
		super(name);
	}

	protected DesignerExtensionImpl createExtension() {
		return new PropertyTypeExtensionImpl();
	}

	protected boolean parseDesignerExtensionElement(
			RegistryAnnotaterInfo builder, Object[] params, Element childElement) {
		return super.parseDesignerExtensionElement(builder, params,
				childElement);
	}

	protected void updateCreated(DesignerExtensionImpl ext, Object[] params) {

		super.updateCreated(ext, params);
	}
}
