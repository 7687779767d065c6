/*
 * Emits code that puts each keyed item of a named map property into a property map, generating the
 * item's value first and then the put call with its key.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;

import java.util.Set;

public class AssemblePropertyMapMap {

	public static ValueWrapper assemble(Translator translator, MethodCreationInfo methodInfo, ValueWrapper component, FacesInstance faces, ValueWrapper propertyMap, FacesContainerProperty facesProperty) {
		FacesValueMap map = faces.getMap(facesProperty.getName());
		
		Set<String> keys = map.getKeys();
		
		// With no keys the result is the literal null typed as the property's Java class.
		// Otherwise it starts as null and is replaced by each putObject result, so the result for
		// the last key, in the key set's iteration order, is returned.
		ValueWrapper thisObj = keys.isEmpty() ? new ValueWrapper("null",facesProperty.getJavaClass()) : null;
		for(String key: keys){
			FacesItemInstance itemInstance = map.get(key);
			thisObj = SetProperty.putObject(translator,methodInfo, propertyMap, facesProperty, key, 
				AssembleItem.generateItem(translator,methodInfo, component, faces, facesProperty.getItemProperty(), itemInstance ), thisObj );
		}
		return thisObj;
	}
}
