/*
 * Base class for value bindings that remember their owning component, a source reference id and an
 * expected result type. Subclasses call convertToExpectedType to coerce raw results: it tries
 * built-in rules for strings and boxed primitives before asking the application for a converter.
 * saveState stores the component as a restore id rather than as the object, and restoreState looks
 * it up again, so both methods must agree on the slot order.
 */
package com.ibm.xsp.binding;

import com.ibm.xsp.util.FacesUtil;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.ValueBinding;

/**
 * Extended version of {@link ValueBinding} with support for saving and restoring source ID.
 */
public abstract class ValueBindingEx extends ValueBinding implements ComponentBindingObject, StateHolder {
    
    /**
     * Global switch read by setSourceReferenceId. While it is false, new ids are ignored and the
     * stored id keeps its earlier value, which is null by default.
     */
    public static boolean ENABLE_SOURCEID = true;
	
	
	// Reference back to the component
	private UIComponent  _component;
	private String       _sourceReferenceId;
	private Class<?>     _expectedType;
	
	// Transient flag
	private boolean _isTransient;
	
    public String getSourceReferenceId() {
		return _sourceReferenceId;
	}
	public void setSourceReferenceId(String sourceReferenceId) {
		if(ENABLE_SOURCEID) {
			_sourceReferenceId = sourceReferenceId;
		}
	}
	
	public Class getExpectedType() {
    	return _expectedType;
    }
	public void setExpectedType(Class expectedType) {
    	_expectedType = expectedType;
    }
	
	/**
	 * Only null counts as empty here; XPathValueBinding widens this to cover empty results.
	 */
	public boolean isEmptyValue(Object value) {
		if(value==null) {
			return true;
		}
		return false;
	}

	// =======================================================================
	// ComponentBindingObject interface methods
	// =======================================================================
	
	public void setComponent(UIComponent component) {
		_component = component;
    }
	public UIComponent getComponent() {
		return _component;
	}

	// =======================================================================
	// Transient support
	// =======================================================================
	
	public boolean isTransient() {
        return _isTransient;
    }
	
    public void setTransient(boolean transientValue) {
        _isTransient = transientValue;
    }
    
	// =======================================================================
	// State saving and restoring
	// =======================================================================
	
	public Object saveState(FacesContext context) {
        // Slot 0 holds the source id, slot 1 the component's restore id and slot 2 the expected
        // type, and restoreState reads the same positions.
        Object[]	values = new Object[]{
        	_sourceReferenceId,
        	FacesUtil.getRestoreId(context, _component), 
        	_expectedType
        };
        return values;
    }
    public void restoreState(FacesContext context, Object state) {
        Object[]	values = (Object[])state;
        _sourceReferenceId	= (String)values[0];
        _component			= FacesUtil.findRestoreComponent(context, (String)values[1]);
        _expectedType		= (Class)values[2];
    }
	
	
	/**
	 * Null passes through. The checks run in a fixed order: String comes first, so any value
	 * becomes its toString form. Next an instance check keeps values that already match, then
	 * there is one branch per boxed primitive, and last the application's converter for the type.
	 */
	protected Object convertToExpectedType(FacesContext context, Object v) {
		if(v==null) {
			return null;
		}
		Class t = getExpectedType();
		// No expected type. Nothing to do
		if(t==null) {
			return v;
		}
		// Return a string
		if(t==String.class) {
			return v.toString();
		}
		// Check if object instance matches
		if(t.isInstance(v)) {
			return v;
		}
		// Return a boolean
		if(t==Boolean.class || t==Boolean.TYPE) {
			// Any text other than "true", ignoring case, becomes false, so "yes" gives false.
			return Boolean.valueOf(v.toString());
		}
		// Return a byte
		if(t==Byte.class || t==Byte.TYPE) {
			// Numbers are narrowed by Java's casting rules, so 300 becomes 44 (300 minus 256).
			// Text goes through Byte.parseByte, which throws NumberFormatException on input such
			// as "abc".
			if(v instanceof Number) {
				return new Byte(((Number)v).byteValue());
			}else {
				return new Byte(Byte.parseByte(v.toString()));
			}
		}
		// Return a character; an empty string falls through to the converter
		if(t==Character.class || t==Character.TYPE) {
			String str = v.toString();
			if(str.length()>0) {
				return new Character(str.charAt(0));
			}
		}
		// Return a double
		if(t==Double.class || t==Double.TYPE) {
			if(v instanceof Number) {
				return new Double(((Number)v).doubleValue());
			}else {
				return new Double(Double.parseDouble(v.toString()));
			}
		}
		// Return a float
		if(t==Float.class || t==Float.TYPE) {
			if(v instanceof Number) {
				return new Float(((Number)v).floatValue());
			}else {
				return new Float(Float.parseFloat(v.toString()));
			}
		}
		// Return an integer
		if(t==Integer.class || t==Integer.TYPE) {
			if(v instanceof Number) {
				// A Double of 3.7 is truncated to 3 here, while the text "3.7" makes
				// Integer.parseInt throw.
				return new Integer(((Number)v).intValue());
			}else {
				return new Integer(Integer.parseInt(v.toString()));
			}
		}
		// Return a long
		if(t==Long.class || t==Long.TYPE) {
			if(v instanceof Number) {
				return new Long(((Number)v).longValue());
			}else {
				return new Long(Long.parseLong(v.toString()));
			}
		}
		// Return a short
		if(t==Short.class || t==Short.TYPE) {
			if(v instanceof Number) {
				return new Short(((Number)v).shortValue());
			}else {
				return new Short(Short.parseShort(v.toString()));
			}
		}
		// Default: use convert manager
		Converter converter = context.getApplication().createConverter(t);
		if(converter!=null) {
			return converter.getAsObject(context, getComponent(), v.toString());
		}
		// When no converter is registered, the value comes back unconverted, so callers may
		// receive a class other than the expected one.
		return v;
	}
}
