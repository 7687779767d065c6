/*
 * Emits the setter code for one named property of a component instance. A property with a registry
 * definition goes to SetObjectProperty, with the component passed in both component positions.
 * generateComponentProperty also accepts pass-through attributes, while generateRendererProperty
 * instead falls back to the base instance's definition. A property matched by neither path raises
 * IllegalArgumentException with a localized message built from the property name and its value.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesProperty;

/**
 * Generates set property calls.
 * Property setting for a component property. That property could be in a renderer.
 */
public class SetComponentProperty {
	
	
	public static void generateComponentProperty(Translator translator, MethodCreationInfo methodInfo, FacesInstance facesInstance, String propertyName, ValueWrapper component) {
		FacesProperty fp = facesInstance.getFacesProperty(propertyName);
		
		if (fp != null) {
			SetObjectProperty.generateObjectProperty(translator, methodInfo, facesInstance, component, fp, component);
		} else if(facesInstance.isPassThroughAttribute(propertyName)) {
			SetPassThroughAttribute.generatePassThroughAttribute(translator, methodInfo, facesInstance, component,propertyName);
		} else {
			Object[] args = new Object[]{propertyName,facesInstance.getValue(propertyName)};
			String message = StringUtil.format(ResourceHandler.getString("SetComponentProperty.Thepersistencetreewasinanunsuppor"), args); //$NON-NLS-1$
			throw new IllegalArgumentException(message);
		}
	}

	public static void generateRendererProperty(Translator translator, MethodCreationInfo methodInfo, FacesInstance facesInstance, FacesInstance base, String propertyName, ValueWrapper component) {
		// fall back to the base instance when the renderer instance does not know the property
		FacesProperty fp = facesInstance.getFacesProperty(propertyName);
		// When the renderer instance has no definition for the name, the base instance's
		// definition is used, but the renderer instance is still the one passed on to
		// SetObjectProperty.
		if(fp==null) {
			fp = base.getFacesProperty(propertyName);
		}
		if (fp != null) {
			SetObjectProperty.generateObjectProperty(translator, methodInfo, facesInstance, component, fp, component);
		} else {
			Object[] args = new Object[]{propertyName,facesInstance.getValue(propertyName)};
			String message = StringUtil.format(ResourceHandler.getString("SetComponentProperty.Thepersistencetreewasinanunsuppor"), args); //$NON-NLS-1$
			throw new IllegalArgumentException(message);
		}
	}
}
