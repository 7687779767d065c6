/*
 * Wraps one registry property definition for the page parser. Attribute text becomes a binding
 * value or a primitive value, and every value, whether text or tag, goes to a freshly built
 * PropertyValueValidator, which checks it and stores it on the target instance. The class also
 * answers shape questions about the property: container, map, primitive and default.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.util.NullArgumentException;

public class PropertyHandler {
	
	private FacesProperty _property;
	private DeserialHandler _handler;
	
	public PropertyHandler(FacesProperty property, DeserialHandler handler) {
		_property = property;
		_handler = handler;
		if(property==null) {
			throw new NullArgumentException(FacesProperty.class);
		}
	}
	
	//
	// PropertyValue
	
	public void setValue(FacesInstance f, FacesReader.TextContent content) {
		FacesItemInstance value = attributeValueToInstanceValue(content);
		// A new validator is built on every call, so a property type the validator rejects raises
		// IllegalArgumentException here rather than when this handler is constructed; a null
		// handler is replaced by a default one inside the validator.
		setter().setValue(f, value, content);
	}
	
	public void putValue(FacesInstance f, String key, FacesInstance instance, FacesReader.Tag content) {
		setter().putValue(f, key, instance, content);
	}
	
	public void setValue(FacesInstance f, FacesInstance instance, FacesReader.Tag content) {
		setter().setValue(f, instance, content);
	}
	
	public void putValue(FacesInstance f, String key, FacesReader.TextContent content) {
		FacesItemInstance value = attributeValueToInstanceValue(content);
		setter().putValue(f, key, value, content);
	}
	
	private PropertyValueValidator setter() {
		return new PropertyValueValidator(_property, _handler);
	}
	
	private FacesItemInstance attributeValueToInstanceValue(FacesReader.TextContent content) {
		String text = content.getText();
		String sourceId = content.getSourceReferenceId();
		// Text recognised as a binding string becomes a binding value; all other text is kept as a
		// primitive value, both tagged with the content's source reference id.
		if(FacesBindingInstance.isBindingString(text)) {
			return new FacesBindingInstance(text, sourceId);
		} else {
			return new FacesPrimitiveInstance(text, sourceId);
		}
	}

	
	//
	// Util methods
	
	public String getName() {
		return _property.getName();
	}
	
	public boolean isContainer() {
		return _property instanceof FacesContainerProperty;
	}
	
	public boolean isCollectionOrArray() {
		if(_property instanceof FacesContainerProperty) {
			if(!((FacesContainerProperty)_property).isMap()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isMap() {
		if(_property instanceof FacesContainerProperty) {
			if(((FacesContainerProperty)_property).isMap()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unchecked cast: callers must first confirm isContainer(), or a ClassCastException results.
	 */
	public FacesContainerProperty getContainer() {
		return (FacesContainerProperty)_property;
	}
	
	public boolean isPrimitive() {
		FacesProperty property = _property;
		// For a container the item property decides, so a collection whose items are a primitive
		// simple property counts as primitive.
		if(_property instanceof FacesContainerProperty) {
			property = ((FacesContainerProperty)_property).getItemProperty();
		}
		if(property instanceof FacesSimpleProperty) {
			return RegistryUtil.isPrimitive((FacesSimpleProperty)property);
		}
		return false;
	}
	
	public boolean isDefaultProperty(FacesDefinition e) {
		// Identity comparison: the property must be the very registry object the definition
		// reports as default, not merely one with the same name.
		if(e.getDefaultFacesProperty() == _property) {
			return true;
		}
		return false;
	}
}
