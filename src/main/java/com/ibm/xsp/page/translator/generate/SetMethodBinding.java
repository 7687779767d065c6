/*
 * Generates code that assembles a method-binding expression from the instance's raw value for the
 * property and assigns it to the target object through SetProperty, with cinst serving as the
 * component context for both steps.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesMethodBindingProperty;

public class SetMethodBinding {
	
	public static void generateMethodBinding( Translator translator, MethodCreationInfo codeInfo, ValueWrapper cinst, FacesInstance src, ValueWrapper object, FacesMethodBindingProperty prop ) {
		ValueWrapper expr = AssembleMethodBinding.assemble(translator, codeInfo, cinst, src, prop, src.getValue(prop.getName()) );
		SetProperty.setFacesPropertyValue(translator, codeInfo, object, prop, expr, cinst);
	}
	
}
