/*
 * Generates Java source that assigns one property of a composite component instance. A property
 * qualifies for the composite path when the component definition does not declare it itself and a
 * registry property is given for it. Such a property is assembled into a value and written into
 * the composite's PropertyMap, usually through a generated setProperty call. Any other property
 * goes through the regular component-property generator. The returned wrapper lets a caller pass
 * the same property-map reference back in for the next property.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

public class SetCompositeComponentProperties {
	
	public static ValueWrapper generateCompositeProperty(Translator translator, MethodCreationInfo codeInfo, FacesInstance source, String propertyName, ValueWrapper value, ValueWrapper propsValue, FacesDefinition def, FacesProperty prop) {
		// Properties not defined on the component itself go to the composite's property map.
		// Otherwise, set them as a regular component property
		if(null == def.getProperty(propertyName) && null != prop){
			// If the property is introduced in this specific version, keep track of it
			String since = prop.getSince();
			// Only properties with a since value are reported, against the component value and
			// this source instance.
			if(null != since){
				translator.getCurrentVersionTracker().updateVersion(value, since, source, prop);
			}
			
			// When a caller passes back the map returned by a previous call, no second propertyMap
			// variable is declared.
			ValueWrapper propertyMap = getPropertyMap(codeInfo, value, propsValue);
			
			// Normalize to an assembled value
			ValueWrapper assembled;
			if( source.isCollection(propertyName) ) {
				// A collection-valued instance must be described by a container property; any
				// other kind is rejected before the cast below.
				if(!(prop instanceof FacesContainerProperty)){
					throw new IllegalArgumentException();
				}
				FacesContainerProperty cProp = (FacesContainerProperty)prop;
				if( cProp.isArray() ) {
					if( isPrimitive((FacesContainerProperty)prop)) {
						assembled = AssemblePrimitiveArray.create(translator, codeInfo, value, source, propertyMap, cProp);
					}else{
						assembled = AssembleArray.assemble(translator, codeInfo, value, source, propertyMap, cProp);
					}
				} else {
					// Non-array collections are filled into the map by the assembler itself, so no
					// setProperty statement is emitted here.
					AssemblePropertyMapCollection.assemble(translator, codeInfo, value, source, propertyMap, cProp);
					return propertyMap;
				}
			} else if( source.isMap(propertyName) ) {
				if(!(prop instanceof FacesContainerProperty)){
					throw new IllegalArgumentException();
				}
				AssemblePropertyMapMap.assemble(translator, codeInfo, value, source, propertyMap, (FacesContainerProperty)prop);
				return propertyMap;
			} else {
				assembled = AssembleItem.generateItem(translator, codeInfo, value, source, prop, source.getItem(propertyName));
			}
			
			// For a property named label, this emits propertyMap.setProperty("label", X); X is the
			// reference that SetProperty.toObject produces for the assembled value.
			StringBuffer buffer = new StringBuffer( propertyMap.getValueRef() );
			buffer.append('.').append("setProperty(");
			buffer.append(JavaUtil.toJavaString(propertyName)).append(", ");
			ValueWrapper propertyConverted = SetProperty.toObject(codeInfo, assembled);
			buffer.append(propertyConverted.getValueRef()).append(");");
			codeInfo.content(buffer.toString());
			
			return propertyMap;
		} else {
			SetComponentProperty.generateComponentProperty(translator, codeInfo, source, propertyName, value);
			// propsValue is returned unchanged, possibly null, so the caller's map reference stays
			// as it was.
			return propsValue;
		}
	}

	// Get a link back to the property map for the composite data, using a variable if necessary
	public static ValueWrapper getPropertyMap(MethodCreationInfo codeInfo, ValueWrapper value, ValueWrapper propsValue) {
		ValueWrapper propertyMap;
		// On null, a variable with the hint name propertyMap is declared holding
		// value.getPropertyMap(). The wrapper returned by addVariable is used so later code refers
		// to that variable.
		if( null==propsValue ) {
			// Create a unique property map for this
			propertyMap = new ValueWrapper(value.getValueRef() + ".getPropertyMap()", PropertyMap.class);
			propertyMap = codeInfo.addVariable(propertyMap, "propertyMap");
		} else {
			propertyMap = propsValue;
		}
		return propertyMap;
	}
	
	private static boolean isPrimitive(FacesContainerProperty p) {
		// Only a simple item property whose type code FacesSimpleTypes counts as primitive yields
		// true; any other item property yields false.
		FacesProperty ip = p.getItemProperty();
		if( ip instanceof FacesSimpleProperty ) {
			int t = ((FacesSimpleProperty)ip).getType();
			return FacesSimpleTypes.isPrimitive(t);
		}
		return false;
	}
}
