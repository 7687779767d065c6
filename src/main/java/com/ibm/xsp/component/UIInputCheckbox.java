package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.ValueBinding;

/**
 * HTML input CHECKBOX tag.
 */
public class UIInputCheckbox extends UIInputEx implements FacesAttrsObject {
	
	public static final String CHECKED_VALUE_DEFAULT = "true";
	public static final String UNCHECKED_VALUE_DEFAULT = "false";

    private String _checkedValue;
    private String _uncheckedValue;
	private boolean _defaultChecked;
	private boolean _defaultChecked_set;
	
	public static final String COMPONENT_TYPE = "com.ibm.xsp.UIInputCheckbox";
	public static final String RENDERER_TYPE = "com.ibm.xsp.Checkbox";

	public UIInputCheckbox() {
		setRendererType(RENDERER_TYPE);
	}
 
	public String getStyleKitFamily() {
		return "CheckBox"; 
	}

	/**
     * Does this component use a custom HTML value?
     * <p>
     * When true, the checked/unchecked values are the Booleans TRUE/FALSE.
     * </p>
	 */
	public boolean useCustomHtmlValue() {
    	return false;
	}
	
	/**
     * Gets the custom HTML input value.
     * <p>
     * This property is only relevant when {@link #useCustomHtmlValue()} is returning true.
     * </p>
	 */
	public String getCustomHtmlValue() {
		return null;
	}

    /**
     * Get the actual checked value, as defined by this component. 
     */
    public String getCheckedValue() {
        if( _checkedValue!=null ) {
            return _checkedValue;
        }
        ValueBinding vb = getValueBinding("checkedValue");
        if( vb!=null ) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

   /**
    * Get the actual object checked value, as defined by this component and referenced
    * if necessary. The method returns the converted value when a converter is present. 
    */
   public Object getEffectiveCheckedValue() {
        // Lookup order is the custom HTML flag, then the literal attribute, then the
        // "checkedValue" binding, then "true".
        Converter converter = getConverter();
        boolean hasConverter = converter!=null;
        Object o;
        // A custom HTML value overrides both the attribute and the binding, so the checked value
        // is then always Boolean.TRUE.
        if( useCustomHtmlValue() ) {
        	o = Boolean.TRUE;
        }else
        // Defined in attribute...
        if( _checkedValue!=null ) {
            o = _checkedValue;
        }else
        // ... try in the value binding
        {
        	ValueBinding vb = getValueBinding("checkedValue");
            if( vb!=null ) {
            	// With a converter, the binding is asked for a raw Object so a non-String bound
            	// value can reach the caller unconverted.
            	boolean useExpectedType = hasConverter && (vb instanceof ValueBindingEx);
            	if( hasConverter && useExpectedType ) {
            		((ValueBindingEx)vb).setExpectedType(Object.class);
            	}
            	try {
            		o = vb.getValue(getFacesContext());
            	} finally {
            		// The expected type is put back to String even if evaluation throws, because
            		// the binding object is shared and later reads expect a String.
            		if( hasConverter && useExpectedType ) {
            			((ValueBindingEx)vb).setExpectedType(String.class);
            		}
            	}
            }else {
				// Else, simply reference the default value
            	o = CHECKED_VALUE_DEFAULT;
            }
        }
    	// Convert string values through the converter
    	if( hasConverter && (o instanceof String) ) {
    		o = converter.getAsObject(getFacesContext(), this, (String)o);
    	}
        return o;
    }
    
    public void setCheckedValue(String value) {
        this._checkedValue = value;
    }
    
    /**
     * @return the unchecked value if specified
     */
    public String getUncheckedValue() {
        if( _uncheckedValue!=null ) {
        	return _uncheckedValue;
        }
        ValueBinding vb = getValueBinding("uncheckedValue");
        if( vb!=null ) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    /**
     * Mirror of getEffectiveCheckedValue for the unchecked side, falling back to Boolean.FALSE or
     * "false".
     */
    public Object getEffectiveUncheckedValue() {
        Converter converter = getConverter();
        boolean hasConverter = converter!=null;
        Object o;
        if( useCustomHtmlValue() ) {
        	o = Boolean.FALSE;
        }else
        // Defined in attribute...
        if( _uncheckedValue!=null ) {
            o = _uncheckedValue;
        }else
        // ... try in the value binding
        {
        	ValueBinding vb = getValueBinding("uncheckedValue");
            if( vb!=null ) {
            	boolean useExpectedType = hasConverter && (vb instanceof ValueBindingEx);
            	if( hasConverter && useExpectedType ) {
            		((ValueBindingEx)vb).setExpectedType(Object.class);
            	}
            	try {
            		o = vb.getValue(getFacesContext());
            	} finally {
            		if( hasConverter && useExpectedType ) {
            			((ValueBindingEx)vb).setExpectedType(String.class);
            		}
            	}
            }else {
				// Else, simply reference the default value
            	o = UNCHECKED_VALUE_DEFAULT;
            }
        }
    	// Convert string values through the converter
    	if( hasConverter && (o instanceof String) ) {
    		o = converter.getAsObject(getFacesContext(), this, (String)o);
    	}
        return o;
    }

    public void setUncheckedValue(String value) {
        this._uncheckedValue = value;
    }

	public boolean isDefaultChecked() {
		// The _set flag tells an explicit false apart from no value, so a set false is not
		// overridden by the binding.
		if( _defaultChecked_set ) {
			return _defaultChecked;
		}
        ValueBinding vb = getValueBinding("defaultChecked");
        if( vb!=null ) {
	        Object o = vb.getValue(getFacesContext());
	        if( o!=null ) {
	        	// A null binding result counts as unchecked.
	        	return (Boolean)o;
	        }
        }
        return false;
	}
    public void setDefaultChecked(boolean value) {
        this._defaultChecked = value;
        this._defaultChecked_set = true;
    }

    
	// =======================================================================
	// FacesAttrsObject
	// =======================================================================
	
	// Unlimited attr list
	private List<Attr> _attrs;

	// Supported by the FacesAttrsObject interface
    public List<Attr> getAttrs() {
    	return _attrs;
    }
    public void addAttr(Attr value) {
        if( _attrs==null ) {
        	_attrs = new ArrayList<Attr>();
        }
        _attrs.add(value);
    }
    public void setAttrs(List<Attr> value) {
    	this._attrs = value;
    }


	/**
	 * A string default goes through the converter first so it compares against the converted
	 * checked value; a default equal to the checked value marks the box checked, anything else
	 * unchecked.
	 */
	public void setDefaultValue(Object value) {
		Object checked = getEffectiveCheckedValue();
		if( value instanceof String ) {
			Converter converter = getConverter();
			if( converter!=null ) {
		    	value = converter.getAsObject(getFacesContext(), this, (String)value);
			}
		}
		setDefaultChecked( StringUtil.equals(value,checked) );
	}

	public Object getDefaultValue() {
		Object value;
		if( useCustomHtmlValue() ) {
			if( isDefaultChecked() ) {
				value = Boolean.TRUE;
			}else {
				value = Boolean.FALSE;
			}
		}else {
    		if( isDefaultChecked() ) {
    			value = getEffectiveCheckedValue();
    		}else {    			
    			value = getEffectiveUncheckedValue();
    		}
		}
		return value;
	}
	
	// =======================================================================
	// State management
	// =======================================================================
	
	@Override
	public Object saveState(FacesContext context) {
		// Six slots in fixed order; restoreState casts each slot by position, so both methods must
		// change together.
		Object[] values = new Object[6];
		values[0] = super.saveState(context);
		values[1] = _checkedValue;
		values[2] = _uncheckedValue;
		values[3] = _defaultChecked;
		values[4] = _defaultChecked_set;
		values[5] = StateHolderUtil.saveList(context, this._attrs);
		return values;
	}
	@Override
	@SuppressWarnings("unchecked")
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context,values[0]);
		_checkedValue = (String)values[1];
		_uncheckedValue = (String)values[2];
		_defaultChecked = (Boolean)values[3];
		_defaultChecked_set = (Boolean)values[4];
		this._attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, values[5]);
	}
    

	/**
	 * Convenience method to test if a check box is checked.
	 * <p>
	 * This test the value bound by this input component, against the checkedValue bound value. 
	 * When no value is defined, it tests the default value as defined by the component.
	 * </p>
	 */
	public boolean isChecked() {
    	// Try to get a user submitted value
    	String value = FacesUtil.convertValue(FacesContext.getCurrentInstance(), this);
    	// A null or empty submitted or bound value falls back to the default-checked flag instead
    	// of counting as unchecked.
    	if( StringUtil.isNotEmpty(value) ) {    		
    		return StringUtil.equals( value, convertPossibleValueToString( getEffectiveCheckedValue() ) );
    	}
    	return isDefaultChecked();
	}
	private String convertPossibleValueToString(Object value) {
		// A null checked value becomes the empty string, which never matches here because empty
		// values take the default branch.
		if( value==null ) {
			return "";
		}
    	Converter converter = getConverter();
    	if( converter==null ) {
    		return value.toString();
    	}
		return converter.getAsString(getFacesContext(), this, value);
	}
	
	/**
	 * Any component that is not a UIInputCheckbox is reported as unchecked.
	 */
	public static boolean isChecked(FacesContext context, UIComponent component) {
		if( component instanceof UIInputCheckbox ) {
			return ((UIInputCheckbox)component).isChecked();
		}
		return false;
	}
}
