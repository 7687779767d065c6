package com.ibm.workplace.notes.pb;

/**
 * Plain holder for one property read from a Notes message; every field, value included, is kept as
 * a String and may be null.
 */
public class PropertyElement {
	String _namespace, _name, _type, _value, _desc, _caption;
	public PropertyElement()
	{}
	/**
	 * Package-private so that only readers in this package build filled elements; the caption is
	 * left null here and set separately.
	 */
	PropertyElement(String propNameSpace, String propName, String propType, String propValue, String propDesc)
	{
		_namespace = propNameSpace;
		_name = propName;
		_type = propType;
		_value = propValue;
		_desc = propDesc;
	}
	
	
	/**
	 * @return Returns the _caption.
	 */
	public String getCaption() {
		return _caption;
	}
	/**
	 * @param _caption The _caption to set.
	 */
	public void setCaption(String _caption) {
		this._caption = _caption;
	}
	/**
	 * @return Returns the _desc.
	 */
	public String getDesc() {
		return _desc;
	}
	/**
	 * @return Returns the _name.
	 */
	public String getName() {
		return _name;
	}
	/**
	 * @return Returns the _namespace.
	 */
	public String getNamespace() {
		return _namespace;
	}
	/**
	 * @return Returns the _type.
	 */
	public String getType() {
		return _type;
	}
	/**
	 * @return Returns the _value.
	 */
	public String getValue() {
		return _value;
	}
	/**
	 * @param _desc The _desc to set.
	 */
	public void setDesc(String _desc) {
		this._desc = _desc;
	}
	/**
	 * @param _name The _name to set.
	 */
	public void setName(String _name) {
		this._name = _name;
	}
	/**
	 * @param _namespace The _namespace to set.
	 */
	public void setNamespace(String _namespace) {
		this._namespace = _namespace;
	}
	/**
	 * @param _type The _type to set.
	 */
	public void setType(String _type) {
		this._type = _type;
	}
	/**
	 * @param _value The _value to set.
	 */
	public void setValue(String _value) {
		this._value = _value;
	}
}
