/*
 * Emits code that adds each item of a named collection property to a property map, generating each
 * item's value first and then the add call for it.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueCollection;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;

public class AssemblePropertyMapCollection {

	public static ValueWrapper assemble(Translator translator, MethodCreationInfo methodInfo, ValueWrapper component, FacesInstance faces, ValueWrapper propertyMap, FacesContainerProperty facesProperty) {
		FacesValueCollection col = faces.getCollection(facesProperty.getName());
		
		// An empty collection emits no add calls and yields the literal null, typed as the
		// property's Java class.
		if(col.size() == 0){
			return new ValueWrapper("null",facesProperty.getJavaClass());
		}
		
		// Generate each item and add it to the property map
		ValueWrapper thisObj = null;
		// Each addObject call receives the wrapper returned by the previous one, starting from
		// null, so the wrapper from the last item is what the method returns.
		for(FacesItemInstance itemInstance: col){
			thisObj = SetProperty.addObject(translator,methodInfo, component, propertyMap, facesProperty, 
				AssembleItem.generateItem(translator,methodInfo, component, faces, facesProperty.getItemProperty(), itemInstance ), thisObj );
		}
		return thisObj;
	}
}
