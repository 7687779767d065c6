/*
 * Generates the assignment of one simple property. The item parsed under the property's name is
 * assembled into an expression and then written to the object through SetProperty.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesSimpleProperty;

/**
 * Deal with simple property case.
 */
public class SetSimpleItem {
	
	/**
	 * Assign a simple property value to your object.
	 * 
	 * @param parent 
	 */
	public static void generateSimpleItem(Translator translator, MethodCreationInfo codeInfo, FacesInstance src, ValueWrapper object, FacesSimpleProperty p, ValueWrapper parent) {
		FacesItemInstance item = src.getItem(p.getName());
		// parent supplies the context for both the assembly here and the setter call below.
		ValueWrapper expr = AssembleItem.generateItem(translator, codeInfo, parent, src, p, item);
		SetProperty.setFacesPropertyValue(translator, codeInfo, object, p, expr, parent);
	}
	
}
