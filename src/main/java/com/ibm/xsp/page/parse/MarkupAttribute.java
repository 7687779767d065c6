/*
 * Holds one attribute of a markup tag, its name and a value stored either as a literal primitive
 * or as a binding.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;

public class MarkupAttribute implements PersistenceTreeContent {
	private String _name;
	private FacesPrimitiveInstance _value;
	private FacesBindingInstance _binding;
	
	public MarkupAttribute(){ }
	
	/**
	 * Keeps the value only if it is a primitive or a binding instance; null or any other item type
	 * leaves both fields null, so getValue returns null.
	 */
	public MarkupAttribute(String name,FacesItemInstance value) {
		_name = name;
		
		if(value instanceof FacesPrimitiveInstance) {
			_value = (FacesPrimitiveInstance)value;
		} else if(value instanceof FacesBindingInstance) {
			_binding= (FacesBindingInstance)value;
		}
	}
	
	public String getName() {
		return _name;
	}
	
	public FacesItemInstance getValue() {
		return _binding!=null? (FacesItemInstance)_binding : (FacesItemInstance) _value;
	}
}
