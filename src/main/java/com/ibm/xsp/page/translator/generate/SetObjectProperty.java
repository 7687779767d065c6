package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;

public class SetObjectProperty {
	
	/**
	 * Generate code to assign a property of a complex Java object.
	 * 
	 * @param translator
	 * @param codeInfo
	 * @param src
	 * @param object 
	 * @param property
	 * @param parent
	 */
	public static void generateObjectProperty(Translator translator, MethodCreationInfo codeInfo, FacesInstance src, ValueWrapper object, FacesProperty property, ValueWrapper parent) {
		// Keep track of the property
		String since = property.getSince();
		// The version is tracked against parent, not against the object being assigned.
		if(null != since){
			translator.getCurrentVersionTracker().updateVersion(parent, since, src, property);
		}
		
		if( property instanceof FacesContainerProperty ) {
			// Container can be a collection, map or a more traditional
			// array
			SetContainer.generateContainer(translator, codeInfo, src, object, (FacesContainerProperty)property, parent);
		} else if ( property instanceof FacesMethodBindingProperty ) {
			// parent is passed as the context instance of the method binding.
			SetMethodBinding.generateMethodBinding(translator, codeInfo, parent, src, object, (FacesMethodBindingProperty)property);
		} else {
			// Any property that is neither a container nor a method binding is cast to a simple
			// property. Any other subtype fails here with ClassCastException.
			SetSimpleItem.generateSimpleItem(translator, codeInfo, src, object, (FacesSimpleProperty)property, parent);
		}
	}
}
