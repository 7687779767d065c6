/*
 * Builds the JavaScript text of an XSP.publishEvent(name, value, type) call and returns it as a
 * string when the action is invoked. Name, value and type each come from the field or, when it is
 * null, from the matching value binding, and all three are saved and restored through a fixed
 * four-slot state array. The static generatePublishEvent does the work in three steps: it coerces
 * the value to the requested type, writes it as a JavaScript literal, then appends the type string
 * or null. ComponentPublishViewColumnAction reuses that static method with a value read from a
 * view row.
 */
package com.ibm.xsp.actions.client;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.json.JsonGenerator;
import com.ibm.jscript.types.FBSBoolean;
import com.ibm.jscript.types.FBSNumber;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSString;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * Action generating an <code>XSP.publishEvent</code> call.
 */
public class ComponentPublishPropertyAction extends AbstractClientSimpleAction {
	// The property name and value
	private String _name;
	/**
	 * Held as Object so any bound value can be kept; a non-null field stops the "value" binding
	 * from being consulted.
	 */
	private Object _value;
	// The expected Javascript type
	private String _type;

	public ComponentPublishPropertyAction() {
	}

	public String getName() {
		if(_name==null) {
			ValueBinding vb = getValueBinding("name");
			if(vb!=null) {
				return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Object getValue() {
		if(_value==null) {
			ValueBinding vb = getValueBinding("value");
			if(vb!=null) {
				return vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _value;
	}

	public void setValue(Object value) {
		_value = value;
	}

	public String getType() {
		if(_type==null) {
			ValueBinding vb = getValueBinding("type");
			if(vb!=null) {
				return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public Object saveState(FacesContext context) {
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = _name;
		values[2] = _value;
		values[3] = _type;
		return (Object) values;
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		_name = (String)values[1];
		_value = values[2];
		_type = (String)values[3];
	}

	// =======================================================================
	// Main implementation
	// =======================================================================
	
	public Object invoke(FacesContext context, Object[] params) throws EvaluationException,
			MethodNotFoundException {
        StringBuilder buffer = new StringBuilder(256);
        generatePublishEvent(buffer, getName(), getValue(), getType());
        return buffer.toString();
	}
	
	/**
	 * Appends to the caller's buffer rather than returning a string, so callers can place the call
	 * inside longer script.
	 */
	public static void generatePublishEvent(StringBuilder buffer, String name, Object value, String type) {
		buffer.append("XSP.publishEvent("); //$NON-NLS-1$
		JavaScriptUtil.addString(buffer, name);
		buffer.append(","); //$NON-NLS-1$

        // Convert the value to the requested type, text being the default
		if(StringUtil.isEmpty(type) || StringUtil.equals(type, "text")) { // String //$NON-NLS-1$
			if(value instanceof String) {
			}
			else if(value==null) {
				// A null value writes null here, and the literal step below appends nothing for
				// null, so the output is not doubled.
				buffer.append("null"); //$NON-NLS-1$
			}
			else if(value instanceof Number) {
				value = FBSNumber.stringValue(((Number)value).doubleValue());
			}
			else if(value instanceof Boolean) {
				value = FBSBoolean.stringValue((Boolean)value);
			}
			else {
				value = value.toString();
			}
		}
		else if(StringUtil.equals(type, "boolean")) { // Boolean //$NON-NLS-1$
			if(value instanceof Boolean) {
			}
			else {
				// Null becomes false and any object that is neither a string nor a number becomes
				// true; strings and numbers use the script engine's truthiness rules.
				if(value==null) {
					value = false;
				}
				else if(value instanceof String) {
					value = FBSString.booleanValue((String)value);
				}
				else if(value instanceof Number) {
					value =  FBSNumber.booleanValue(((Number)value).doubleValue());
				}
				else {
					value = true;
				}
			}
		}
		else if(StringUtil.equals(type, "number")||         // Number //$NON-NLS-1$
				StringUtil.equals(type, "currency")||       // Number //$NON-NLS-1$
				type.startsWith("currency.")) { // Number //$NON-NLS-1$
			if(value instanceof Number) {
			}
			else if(value==null) {
				// Null and unrecognized objects both become 0, while strings and booleans go
				// through the script engine's numeric conversions.
				value = 0;
			}
			else if(value instanceof String) {
				value = FBSString.numberValue((String)value);
			}
			else if(value instanceof Boolean) {
				value = FBSBoolean.numberValue((Boolean)value);
			}
			else {
				value = 0;
			}
		}
		else if(StringUtil.equals(type, "json")) { //$NON-NLS-1$
			// For json, null writes null and any other value is left as is. A value that is not an
			// FBSObject then falls to the literal step, where strings, booleans and numbers are
			// still written and other objects throw.
			if(value==null) {
				buffer.append("null"); //$NON-NLS-1$
			}
			else {
				if((value instanceof FBSObject)==false) {
				}
			}
		}
		else {
		}

		// Transform into a javascript literal
		if(value==null) {
		}
		else if(value instanceof String) {
			// The value's runtime type, not the requested type, picks the literal form from here
			// on.
			JSUtil.addString(buffer, (String)value);
		}
		else if(value instanceof Boolean) {
			JSUtil.addBoolean(buffer, (Boolean)value);
		}
		else if(value instanceof Number) {
			JSUtil.addNumber(buffer, (Number)value);
		}
		else if (value instanceof FBSObject) {
			try {
				FBSObject obj = (FBSObject)value;
				// Serializes with the JSON factory of the current JavaScript context; any failure
				// is wrapped in a FacesExceptionEx that keeps the original cause.
				String json = JsonGenerator.toJson(JavaScriptUtil.getJSContext().getJsonFactory(), obj);
				buffer.append(json);
			} catch (Exception ex) {
				throw new FacesExceptionEx(ResourceHandler.getString("ComponentPublishPropertyAction.ErrorwhilegeneratingJSON"), ex); //$NON-NLS-1$
			}
		} else {
			// Reached for objects with no literal form, such as a Date under the json type or
			// under an unrecognized type, which leave the value unconverted.
			throw new FacesExceptionEx(StringUtil.format(ResourceHandler.getString("ComponentPublishPropertyAction.Cannotconvertpropertyvalue0type1"),value,type)); //$NON-NLS-1$
		}

        // Variable type
		if(StringUtil.isEmpty(type)) {
			buffer.append(",");  //$NON-NLS-1$
			buffer.append("null");	 //$NON-NLS-1$
			buffer.append(")");  //$NON-NLS-1$
		}
		else {
			buffer.append(",");  //$NON-NLS-1$
			JavaScriptUtil.addString(buffer, type);
			buffer.append(")");  //$NON-NLS-1$
		}
	}
}
