/*
 * Checks a single value parsed for one property against that property's registry rules and, if it
 * passes, stores it on a FacesInstance. The constructor unwraps a container property to its item
 * property and records which of two item kinds it is. The allow predicates read those fields, and
 * checkAllowed combines them with the value's kind: primitive text, load-time binding, run-time
 * binding or nested instance. Each rule breach goes to the DeserialHandler, and the public
 * setValue and putValue only store a value when checkAllowed returns true.
 */
package com.ibm.xsp.page.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.FacesValueCollection;
import com.ibm.xsp.page.parse.types.FacesValueCollectionImpl;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.page.parse.types.FacesValueMapImpl;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesPrimitiveObjectsFactory;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.types.FacesSimpleTypes;
import com.ibm.xsp.util.NullArgumentException;

import javax.faces.el.ValueBinding;

public class PropertyValueValidator {
	
	private String propertyName;
	/**
	 * Java class of the item property, used to test nested instances and to validate
	 * primitive-object text.
	 */
	private Class<?> _itemClass;
	private DeserialHandler _handler;

	private FacesContainerProperty _container;
	private FacesSimpleProperty _simpleItem;
	private FacesMethodBindingProperty _methodItem;

	public PropertyValueValidator(FacesProperty property, DeserialHandler handler) {
		if(property==null) {
			throw new NullArgumentException(FacesProperty.class);
		}
		this.propertyName = property.getName();
		if(property instanceof FacesContainerProperty) {
			_container = (FacesContainerProperty)property;
			// From here on, property is the item property, while propertyName still holds the
			// container's name, under which values are stored.
			property = _container.getItemProperty();
		}
		if(property instanceof FacesMethodBindingProperty) {
			_methodItem = (FacesMethodBindingProperty)property;
		}else if(property instanceof FacesSimpleProperty) {
			_simpleItem = (FacesSimpleProperty)property;
		}else{
			throw createUnknownPropertyTypeEx(property);
		}
		_itemClass = property.getJavaClass();
		if(handler==null) {
			_handler = new DefaultDeserialHandler();
		}else{
			_handler = handler;
		}
	}
	
	private IllegalArgumentException createUnknownPropertyTypeEx(FacesProperty property) {
		Object[] args = new Object[]{property.getClass().getName(),property};
		String nls = ResourceHandler.getString("PropertyValueValidator.Unknownpropertytype0forproperty1"); 
		String msg = StringUtil.format(nls,args);
		return new IllegalArgumentException(msg);
	}
	
	private boolean allowMap() {
		if(_container!=null && _container.isMap()) {
			return true;
		}
		return false;
	}
	
	private boolean allowCollectionOrArray() {
		if(_container!=null && !_container.isMap()) {
			return true;
		}
		return false;
	}
	
	private boolean allowPrimitive() {
		if(_methodItem!=null) {
			int type = FacesSimpleTypes.getType(_methodItem.getReturnType());
			if(FacesSimpleTypes.isPrimitive(type)||FacesSimpleTypes.isPrimitiveObject(type)) {
				return true;
			}
		}else{
			// A primitive literal needs a property that also accepts non-binding values;
			// primitive-object and generic items accept literal text regardless.
			if((_simpleItem.isAllowNonBinding()&&RegistryUtil.isPrimitive(_simpleItem))||
					RegistryUtil.isPrimitiveObject(_simpleItem)||
					RegistryUtil.isGeneric(_simpleItem)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean allowLoadBinding() {
		// Method-binding items always accept load-time bindings; simple items only when the
		// registry allows it.
		if(_methodItem==null) {
			if(!_simpleItem.isAllowLoadTimeBinding()) {
				return false;
			}
		}
		return true;
	}
	
	private boolean allowRunBinding() {
		if(_methodItem!=null) {
			return true;
		}
		if(!_simpleItem.isAllowRunTimeBinding()) {
			return false;
		}
		// Array containers accept run-time bindings only when the item class is Object or a
		// ValueBinding type, so an array of String items rejects them.
		if(_container!=null && _container.isArray()) {
			Class<?> c = _simpleItem.getJavaClass();
			if(!Object.class.equals(c) && !ValueBinding.class.isAssignableFrom(c)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean allowFacesInstance() {
		// Nested tag values are refused for simple items that forbid non-binding values or are
		// primitive or generic; method-binding items accept them.
		if(_simpleItem!=null) {
			if(!_simpleItem.isAllowNonBinding() || RegistryUtil.isPrimitive(_simpleItem) || RegistryUtil.isGeneric(_simpleItem)) {
				return false;
			}
		}
		return true;
	}

	private boolean checkAllowed(FacesInstance f, FacesItemInstance value, FacesReader.ReaderContent content, boolean map) {
		// A non-map property fails when written with a key, or when the instance already holds a
		// map under this name; for example putValue on a plain string property reports
		// handlePropertyNotMap.
		if(!allowMap() && (map||f.isMap(this.propertyName))) {
			// An error
			_handler.handlePropertyNotMap(f, propertyName, value, content);
			return false;
		}
		// The reverse case: a map property given a value without a key.
		if(allowMap() && !map) {
			// An error
			_handler.handlePropertyMapExpected(f, propertyName, value, content);
			return false;
		}
		// The content is cast to match the value kind, text content for primitives and bindings
		// and a tag for nested instances, so callers must pass the matching subtype.
		if(PersistUtil.isPrimitiveValue(value)) {
			return valueIsPrimitive(f,value,(FacesReader.TextContent)content);	
		}else if(PersistUtil.isBindingValue(value)) {
			FacesBindingInstance binding = PersistUtil.getAsBinding(value);
			if( binding.isLoadTime() ) {
				return valueIsLoadBinding(f,value,(FacesReader.TextContent)content);	
			}else{
				return valueIsRunBinding(f,value,(FacesReader.TextContent)content);	
			}
		}else{
			return valueIsFacesInstance(f,value,(FacesReader.Tag)content);	
		}
	}
	
	private boolean valueIsFacesInstance(FacesInstance f, FacesItemInstance value, FacesReader.Tag tag) {
		if(!allowFacesInstance()) {
			_handler.handlePropertyTagNotAllowed(f, propertyName, value, tag);
			return false;
		}
		FacesInstance t = (FacesInstance)value;
		if(!t.isFacesInstanceof(_itemClass)) {
			_handler.handlePropertyBadTypeTag(propertyName, _itemClass.getName(), t, tag);
			return false;
		}
		return true;
	}
	
	private boolean valueIsLoadBinding(FacesInstance f, FacesItemInstance value, FacesReader.TextContent content) {
		if(allowLoadBinding()) {
			return true;
		}else{
			_handler.handlePropertyNotLoadTime(propertyName, value, f, content);
			return false;
		}
	}

	private boolean valueIsRunBinding(FacesInstance f, FacesItemInstance value, FacesReader.TextContent content) {
		if(allowRunBinding()) {
			return true;
		}else{
			_handler.handlePropertyNotRunTime(propertyName, value, f, content);
			return false;
		}
	}
	
	private boolean valueIsPrimitive(FacesInstance f, FacesItemInstance value, FacesReader.TextContent content) {
		if(allowPrimitive()) {
			// Check that the value matches the primitive
			if(_methodItem==null && RegistryUtil.isPrimitiveObject(_simpleItem)) {
				// Only primitive-object classes the factory handles are checked; isValid returns
				// null for acceptable text and an error message otherwise, which is passed to the
				// handler.
				if(FacesPrimitiveObjectsFactory.isHandled(_itemClass)) {
					String error = FacesPrimitiveObjectsFactory.isValid(_itemClass, content.getText());
					if(error!=null) {
						_handler.handlePrimitiveObjectNotValid(propertyName, value, f, content, error);
						return false;
					}
				}
			}
			return true;
		}else{
			_handler.handlePropertyNotPrimitive(propertyName, value, f, content);
			return false;
		}
	}

	public void setValue(FacesInstance f, FacesItemInstance value, FacesReader.ReaderContent content) throws FacesPageException {
		if(checkAllowed(f,value,content,false)) {
			// Collection and array properties append every accepted value, whatever its kind,
			// instead of replacing one, so repeated child tags build a list.
			if(allowCollectionOrArray()) {
				addCollectionValue(f, value);
			}else if(PersistUtil.isPrimitiveValue(value)) {
				setPrimitive(f,PersistUtil.getAsPrimitive(value),content);
			}else if(PersistUtil.isBindingValue(value)) {
				setBinding(f,PersistUtil.getAsBinding(value),content);
			}else{
				setFacesInstance(f,PersistUtil.getAsInstance(value),content);
			}
		}
	}

	private void addCollectionValue(FacesInstance f, FacesItemInstance value) {
		FacesValueCollection collection = f.getCollection(propertyName);
		// The collection is created on the first value and stored on the instance so later values
		// join it.
		if(collection==null) {
			collection = new FacesValueCollectionImpl();
			f.setCollection(propertyName, collection);
		}
		collection.add(value);
	}
	
	private void setPrimitive(FacesInstance f, FacesPrimitiveInstance primitive, FacesReader.ReaderContent content) {
		propertyNotSet(f, primitive, content);
		f.setPrimitive(propertyName, primitive);
	}
	
	private void setBinding(FacesInstance f, FacesBindingInstance binding, FacesReader.ReaderContent content) {
		propertyNotSet(f, binding, content);
		f.setBinding(propertyName, binding);
	}
	
	private void setFacesInstance(FacesInstance f, FacesInstance sub, FacesReader.ReaderContent content) {
		propertyNotSet(f, sub, content);
		f.setFacesInstance(propertyName, sub);
	}

	// Do a validation as to whether already set (e.g. attribute then child tag, etc)
	private void propertyNotSet(FacesInstance f, FacesItemInstance value, FacesReader.ReaderContent content) {
		// A repeated set is only reported; after the handler returns, the caller still overwrites
		// the earlier value.
		if(f.isSet(propertyName)) {
			_handler.handlePropertyAlreadySet(propertyName, value, f, content);
		}
	}

	public void putValue(FacesInstance f, String key, FacesItemInstance value, FacesReader.ReaderContent content) throws FacesPageException {
		// Empty keys are rejected with IllegalArgumentException before any validation runs.
		if(StringUtil.isEmpty(key)) {
			throw new IllegalArgumentException(
					ResourceHandler.getString("PropertyValueValidatorImpl.Thekeyshouldnotbeempty")); // $NLS-PropertyValueValidatorImpl.Thekeyshouldnotbeempty-1$
		}
		if(checkAllowed(f,value,content,true)) {
			FacesValueMap map = f.getMap(propertyName);
			if(map==null) {
				map = new FacesValueMapImpl();
				f.setMap(propertyName, map);
			}else if(map.isSet(key)) {
				// Duplicate..
				_handler.handlePropertyKeyDuplicate(f, propertyName, map, key, value);
			}
			map.put(key, value);
		}
	}
}
