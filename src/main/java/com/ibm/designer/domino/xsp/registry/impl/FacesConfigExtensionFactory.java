/*
 * Factory for faces-config designer extensions. It ignores description, display-name and icon
 * placed directly under the element and reads those three tags only when they appear inside the
 * designer extension.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import org.w3c.dom.Element;

public class FacesConfigExtensionFactory extends BaseDesignerExtensionFactory {

	public FacesConfigExtensionFactory(String name) {
		super(name);
	}
	
	protected boolean parseChildElement(RegistryAnnotaterInfo builder, Object[] params, Element childElement) {
		// Direct child elements are ignored; description, display-name and icon
		// are taken from the designer extension instead
		return false;
	}

	/**
	 * These three tags go to super.parseChildElement, bypassing this class's override that ignores
	 * them; any other tag goes to the base designer-extension parsing.
	 */
	protected boolean parseDesignerExtensionElement(RegistryAnnotaterInfo builder, Object[] params, Element childElement) {
		String name = childElement.getTagName();
		if( "description".equals(name) || "display-name".equals(name) || "icon".equals(name) ) {
			return super.parseChildElement(builder, params, childElement);
		}
		return super.parseDesignerExtensionElement(builder, params, childElement);
	}
}
