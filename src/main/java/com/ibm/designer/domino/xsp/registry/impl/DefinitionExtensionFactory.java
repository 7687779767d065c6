/*
 * Factory that creates DefinitionExtensionImpl objects. Parsing of designer-extension elements and
 * the update of the created extension are passed unchanged to BaseDesignerExtensionFactory.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import org.w3c.dom.Element;

public class DefinitionExtensionFactory extends BaseDesignerExtensionFactory {

	protected DefinitionExtensionFactory(String name) {
		super(name);
	}

	protected DesignerExtensionImpl createExtension() {
		return new DefinitionExtensionImpl();
	}

	protected boolean parseDesignerExtensionElement(
			RegistryAnnotaterInfo builder, Object[] params, Element childElement) {
		return super.parseDesignerExtensionElement(builder, params,
				childElement);
	}

	/**
	 * This four-argument overload ignores all its arguments, including len, and returns false in
	 * every case.
	 */
	protected boolean parseDesignerExtensionElement(
			RegistryAnnotaterInfo builder, Object[] params,
			Element childElement, int[] len) {
		return false;
	}

	protected void updateCreated(DesignerExtensionImpl ext, Object[] params) {

		super.updateCreated(ext, params);
	}
}
