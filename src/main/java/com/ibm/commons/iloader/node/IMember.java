package com.ibm.commons.iloader.node;

import com.ibm.commons.iloader.node.validators.IValidator;

/**
 * A member (attribute or collection) of a class definition read by a loader.
 */
public interface IMember {

	/**
	 * Values returned by getType(); JavaBeanLoader maps char and any other unlisted type to
	 * TYPE_STRING.
	 */
	int TYPE_STRING = 0;
	int TYPE_INTEGER = 1;
	int TYPE_NUMBER = 2;
	int TYPE_BOOLEAN = 3;
	int TYPE_OBJECT = 4;

	IClassDef getParent();

	String getName();

	String getDisplayName();

	String getDescription();

	String getCategory();

	/** One of the TYPE_ constants. */
	int getType();

	/** The class definition of the values when the type is TYPE_OBJECT. */
	IClassDef getTypeDef();

	boolean isReadOnly();

	/**
	 * Asked per instance, so visibility may depend on the object's current values.
	 */
	boolean isVisible(Object instance);

	String getDefaultValue();

	IPropertyEditor getEditor();

	boolean isScriptable(IScript script);

	IValidator getScriptValidator(Object instance);
}
