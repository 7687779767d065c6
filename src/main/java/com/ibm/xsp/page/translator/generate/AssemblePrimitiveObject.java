package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.SerializationUtil;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesPrimitiveObjectsFactory;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;

/**
 * Generate assembly code for primitive objects.
 * 
 */
public class AssemblePrimitiveObject {

	/**
	 * Generate initialization code for a primitive object.
	 * 
	 * Basic types (string, boolean, ints) can be converted to Java primitive
	 * types. Other "basic" types create primitive objects (Color is a good
	 * example).
	 */
	public static ValueWrapper generatePrimitiveObject(Translator translator, MethodCreationInfo methodInfo, FacesInstance faces, FacesProperty facesProperty, FacesPrimitiveInstance valueInstance) {
		// A localizable property is still emitted unlocalized when the translator does not
		// localize computed fields and the component definition marks this property as a computed
		// field value.
		if(facesProperty instanceof FacesSimpleProperty) {
			FacesSimpleProperty simpleProperty = (FacesSimpleProperty)facesProperty;
			
			boolean generateLocale = simpleProperty.isLocalizable();
			if(generateLocale && !translator.isLocalizeComputedField()) {
				if(faces.isFacesDefinitionInstanceof(FacesComponentDefinition.class)) {
					if(SerializationUtil.isComputedFieldValue(faces.getFacesComponentDefinition(), facesProperty)) {
						generateLocale = false;
					}
				}
			}
			
			// Only simple properties can be localized; every other property falls through to the
			// plain primitive path below.
			if(generateLocale) {
				return AssembleLocalizedItem.generateLocaleVariable(translator, methodInfo, faces, simpleProperty, valueInstance);
			}
		}
		return generateUnLocalizedPrimitive(translator, methodInfo,facesProperty, valueInstance);
	}

	public static ValueWrapper generateUnLocalizedPrimitive(Translator translator, MethodCreationInfo methodInfo, FacesProperty facesProperty, FacesPrimitiveInstance valueInstance) {
		// type used when the property is not a simple property
		int type = 9;
		if(facesProperty instanceof FacesSimpleProperty) {
			type = ((FacesSimpleProperty)facesProperty).getType();
		}
		String valueString = valueInstance.getValue();
		// this type is built through the primitive objects factory
		if(type==20) {
			// The name returned by addImport is the one used in the generated factory expression.
			Class jClass = facesProperty.getJavaClass();
			String className = methodInfo.addImport(jClass);
			return FacesPrimitiveObjectsFactory.wrapPrimitiveObject(valueString,jClass,className);
		}
		// All other type codes, including 9 for non-simple properties, are converted by JavaUtil
		// according to that code.
		return JavaUtil.wrapPrimitive(valueString, type);
	}
}
