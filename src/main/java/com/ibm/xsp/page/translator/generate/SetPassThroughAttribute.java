package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;

/**
 * Assign a pass-through attribute to an object.
 */
public class SetPassThroughAttribute {
	
	/**
	 * Generate the assignment for a pass-through attribute as a String attribute.
	 * 
	 * @param codeInfo
	 * @param object
	 * @param dataAttributeName
	 */
	public static void generatePassThroughAttribute(Translator translator, MethodCreationInfo codeInfo, FacesInstance src, ValueWrapper object, String dataAttributeName) {
		FacesPrimitiveInstance pi = src.getPassThroughAttributeValue(dataAttributeName);
		// A missing attribute or value yields the literal null in generated code, not an empty
		// string.
		String value = (null == pi) ? null : pi.getValue();
		// Assign the value
		String valueRef;
		if(value == null){
			valueRef = "null";
		}else{
			valueRef = JavaUtil.toJavaString(value);
		}
		// The value is always set as a String attribute (flag true), whatever the object declares.
		SetProperty.setObject(translator, codeInfo, object, dataAttributeName, String.class, new ValueWrapper(valueRef, String.class), true);
	}

}
