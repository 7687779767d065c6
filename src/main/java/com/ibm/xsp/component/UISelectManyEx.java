/*
 * A multi-select input component that adds a default value, validation and modified-flag switches,
 * read-only display, and Dojo type and attributes to the standard select-many control. Most of
 * these properties are read first from a locally set field, then from a value binding of the same
 * name, then from a fallback. During rendering, an XResult value is turned into a space-separated
 * string list. During validation, a value binding typed as XResult is swapped for
 * ArrayValueBinding so that the superclass sees a String array, and the original binding is put
 * back afterwards. saveState and restoreState share a fixed twelve-slot array whose order must
 * match.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.xsp.binding.SelectManyValueBinding;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.validator.FacesRequiredValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UISelectMany;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;
import javax.faces.validator.Validator;

/**
 * UISelectManyEx component
 */
public class UISelectManyEx extends UISelectMany implements FacesInputComponent, ThemeControl, FacesDojoComponent {
	
	/**
	 * Used by getValue only when the current value is null: a String is split on line breaks, a
	 * List or array is used as it is, and any other type leaves the value null.
	 */
	private Object _defaultValue;
	/**
	 * Each boolean with a _set partner keeps an explicit false apart from "never set", so the
	 * value binding is consulted only while the _set flag is false.
	 */
	private boolean _disableClientSideValidation;
	private boolean _disableClientSideValidation_set;
	private boolean _disableValidators;
	private boolean _disableValidators_set;
	/**
	 * Null means unset, so the getter falls through to the value binding and then to false.
	 */
	private Boolean _showReadonlyAsDisabled;
	private String _dojoType;
	private List<DojoAttribute> _dojoAttributes;
	private boolean disableModifiedFlag;
	private boolean disableModifiedFlag_set;
	
	/**
	 * True only between encodeBegin and encodeEnd, and never saved with the state, so getValue
	 * converts XResult values only while the control is rendering.
	 */
	private transient boolean _isRendering;
	// overload the required property as it is the javax one
	// that might kept depending on other validators we have attached
	private boolean required_set;


	/**
	 * Maps the renderer type to a theme family, for example "javax.faces.Checkbox" gives
	 * "CheckBox"; any other renderer type gives null.
	 */
	public String getStyleKitFamily() {
		String rendererType = getRendererType();
		if(rendererType.equals("javax.faces.Listbox")) {
			return "ListBox";
		} else if(rendererType.equals("javax.faces.Checkbox")) {
			return "CheckBox";
		}
		return null;
	}

	public void setDefaultValue(Object value) {
        this._defaultValue = value;
    }
    public Object getDefaultValue() {
        if (null != this._defaultValue) {
            return this._defaultValue;
        }
        // The binding is evaluated on every call, because only a locally set value is kept.
        ValueBinding _vb = getValueBinding("defaultValue");
        if (_vb != null) {
            return _vb.getValue(getFacesContext());
        }
        return null;
    }
	/**
	 * Returns the inverse of the view root's enable setting. The cast requires the view root to be
	 * a UIViewRootEx.
	 */
	private boolean getViewRootModifiedFlagStatus(FacesContext context) {
		return !((UIViewRootEx) context.getViewRoot()).isEnableModifiedFlag();
	}
    public boolean isDisableModifiedFlag() {
    	if (this.disableModifiedFlag_set) {
    		return this.disableModifiedFlag;
    	}
        ValueBinding _vb = getValueBinding("disableModifiedFlag");
		if (_vb != null) {
			Object v = _vb.getValue(getFacesContext());
			if(v!=null)
				return (Boolean)v;
		}
		// When nothing is set locally and the binding is missing or yields null, the view root
		// decides, so a view root that enables the modified flag makes this return false.
		return getViewRootModifiedFlagStatus(getFacesContext());
    }
    public void setDisableModifiedFlag(boolean disableModifiedFlag) {
    	this.disableModifiedFlag = disableModifiedFlag;
    	this.disableModifiedFlag_set = true;
    }
	public boolean isDisableClientSideValidation() {
    	if (this._disableClientSideValidation_set) {
    		return this._disableClientSideValidation;
    	}
        ValueBinding _vb = getValueBinding("disableClientSideValidation");
		if (_vb != null) {
			Object v = _vb.getValue(getFacesContext());
			// A binding that evaluates to null counts as false, the same as having no binding.
			if(v==null) {
				return false;
			}
			return (Boolean)v;
		}
		return false;
	}

	public void setDisableClientSideValidation(boolean b) {
		this._disableClientSideValidation = b;
		this._disableClientSideValidation_set = true;
	}
	public boolean isDisableValidators() {
    	if (this._disableValidators_set) {
    		return this._disableValidators;
    	}
        ValueBinding _vb = getValueBinding("disableValidators");
		if (_vb != null) {
			Object v = _vb.getValue(getFacesContext());
			if(v==null) {
				return false;
			}
			return (Boolean)v;
		}
		return false;
	}

	public void setDisableValidators(boolean b) {
		this._disableValidators = b;
		this._disableValidators_set = true;
	}

	public boolean isShowReadonlyAsDisabled() {
		if (null != this._showReadonlyAsDisabled) {
			return this._showReadonlyAsDisabled;
		} 
		// Otherwise check the value binding
		ValueBinding _vb = getValueBinding("showReadonlyAsDisabled");
		if (_vb != null) {
			Boolean tmpBoolean = (Boolean) _vb.getValue(getFacesContext());
			if (tmpBoolean != null) {
				return tmpBoolean;
			}
		}
		return false;
	}

	public void setShowReadonlyAsDisabled(boolean showReadonlyAsDisabled) {
		this._showReadonlyAsDisabled = showReadonlyAsDisabled;
	}

	public String getDojoType() {
		if (null != this._dojoType) {
			return this._dojoType;
		}
		ValueBinding _vb = getValueBinding("dojoType");
		if (_vb != null) {
			return (String) _vb.getValue(getFacesContext());
		}
		return null;
	}
	
	public void setDojoType(String dojoType) {
		this._dojoType = dojoType;
	}
	
	/**
	 * Returns the live list, which stays null until an attribute is added or a list is set.
	 */
	public List<DojoAttribute> getDojoAttributes() {
		return this._dojoAttributes;
	}
	
	public void addDojoAttribute(DojoAttribute da) {
		// The list is created lazily on the first add, and duplicates are not filtered.
		if (this._dojoAttributes == null) {
			this._dojoAttributes = new ArrayList<DojoAttribute>();
		}
		this._dojoAttributes.add(da);
	}
	
	public void setDojoAttributes(List<DojoAttribute> dojoAttributes) {
		this._dojoAttributes = dojoAttributes;
	}
	
	// ===================================================================
	// Persistence
	// ===================================================================

	public Object saveState(FacesContext context) {
		// Slot 0 holds the superclass state. Slots 1 to 11 must keep this order, because
		// restoreState reads them back by position.
		Object values[] = new Object[12];
		values[0] = super.saveState(context);
		values[1] = this._defaultValue;
		values[2] = required_set;
		values[3] = this._disableClientSideValidation_set;
		values[4] = this._disableClientSideValidation;
		values[5] = this._disableValidators_set;
		values[6] = this._disableValidators;
		values[7] = this._showReadonlyAsDisabled;
		values[8] = this.disableModifiedFlag;
		values[9] = this.disableModifiedFlag_set;
		values[10] = this._dojoType;
		values[11] = StateHolderUtil.saveList(context, _dojoAttributes);
		return values;
	}

	public void restoreState(FacesContext context, Object state) {
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		this._defaultValue = values[1];
		// The boolean slots are unboxed directly, so the state must come from saveState, where
		// they are always filled.
		required_set = (Boolean)values[2];
		this._disableClientSideValidation_set = (Boolean) values[3];
		this._disableClientSideValidation = (Boolean) values[4];
		this._disableValidators_set = (Boolean) values[5];
		this._disableValidators = (Boolean) values[6];
		this._showReadonlyAsDisabled = (Boolean) values[7];
		this.disableModifiedFlag = (Boolean) values[8];
		this.disableModifiedFlag_set = (Boolean) values[9];
		this._dojoType = (String) values[10];
		this._dojoAttributes = (List<DojoAttribute>) StateHolderUtil.restoreList(context, this, values[11]);
	}

	public void encodeBegin(FacesContext context) throws IOException {
		// Set before super.encodeBegin, so that getValue calls made by the renderer already see
		// the XResult conversion.
		_isRendering = true;
		super.encodeBegin(context);
	}

	public void encodeEnd(FacesContext context) throws IOException {
		super.encodeEnd(context);
		// Cleared only after the renderer has finished, so getValue still converts any XResult
		// read in encodeEnd.
		_isRendering = false;
	}

	@Override
	public Object getValue() {
		Object value = super.getValue();
		
		// When the value binding is bound to an XResult, the value is a string list
		if(_isRendering) {
			if(value instanceof XResult) {
				try {
					// For example, an XResult whose string value is "a b c" becomes the three
					// strings "a", "b" and "c". If the conversion fails, a message is queued and
					// the XResult is returned unchanged.
					value = StringUtil.splitString(((XResult)value).getStringValue(), ' ');
				} catch (XMLException ex) {
					String msg = ResourceHandler.getString("XFSelectMany.UnabletoconvertXResultduringcompo");
					FacesUtil.addMessage(getFacesContext(), this, msg, ex);
				}
			}
		}
		if (value == null) {
        	Object o = getDefaultValue();
            if (o instanceof String) {
                // For example, a default of "x\ny" yields "x" and "y".
                value = StringUtil.splitString((String)o, '\n', true); // always split on the return line
            }
            if ((o instanceof List) || ((o != null) && o.getClass().isArray())) {
                value = o;
            }
        }
		return value;   
	}
	
    public void setValueBinding(String name, javax.faces.el.ValueBinding binding) {
        if ( StringUtil.equals(name, "value") && !(binding instanceof SelectManyValueBinding) ) {
            // Every value binding is wrapped so that reads and writes go through
            // SelectManyValueBinding. A binding that is already wrapped is kept as is.
            binding = new SelectManyValueBinding(this,binding);
        }
        // Bindings for names other than "value" are stored unchanged.
        super.setValueBinding(name, binding);
    }
	
	
	@Override
	public void validate(FacesContext context) {
		// Remove the non select items children
		List children = FacesUtil.removeNonSelectItemChildren(this);
		
		// Check for a XResult value binding
		ValueBinding valueBinding = getValueBinding("value");
		if(valueBinding!=null) {
			// The binding's declared type decides the swap, so a binding whose type is unknown
			// (null) is left in place.
			Class clazz = valueBinding.getType(context);
			if(clazz!=null && XResult.class.isAssignableFrom(clazz)) {
				// This goes through this class's setValueBinding, so the ArrayValueBinding ends up
				// wrapped in a SelectManyValueBinding.
				setValueBinding("value", new ArrayValueBinding(valueBinding));
			}
		}
		
		// Validate
		super.validate(context);
		
		// Restore the initial value binding
		if(valueBinding!=null) {
			// The saved binding is put back through the same setter, so if it is already a
			// SelectManyValueBinding it is not wrapped again.
			setValueBinding("value", valueBinding);
		}
		
		// Restore the children
		FacesUtil.restoreNonSelectItemChildren(this, children);
	}
	
	@Override
	protected void validateValue(FacesContext context, Object convertedvalue) {
		// When either the request-wide flag or this component's flag disables validators,
		// returning early skips every check done by the superclass's validateValue.
		if (context instanceof FacesContextEx) {
			if (((FacesContextEx) context).isDisableValidators()) {
				return;
			}
		}
		if (this.isDisableValidators()) {
			return;
		}
		super.validateValue(context, convertedvalue);
	}
	
	// required property management
	@Override
	public void setRequired(boolean required) {
		super.setRequired(required);
		this.required_set = true;
	}
	@Override
	public boolean isRequired() {
		// For example, with required unset, no "required" binding and a FacesRequiredValidator
		// attached, this returns true. After setRequired(false), it returns false.
		if(super.isRequired()) {
			return true;
		}
		if(!this.required_set && getValueBinding("required")==null){
			FacesRequiredValidator requiredValidator = findRequiredValidator();
			if(requiredValidator!=null) {
				return true;
			}
		}
		return false;
	}
	public String getRequiredMessage() {
		// A non-empty message on the attached required validator takes priority; otherwise the
		// superclass message is used.
		FacesRequiredValidator requiredValidator = findRequiredValidator();
		if(requiredValidator!=null) {
			String msg = requiredValidator.getRequiredMessage();
			if (StringUtil.isNotEmpty(msg)) {
	    		return msg;
	    	}
		}
		return super.getRequiredMessage();
	}
	/**
	 * Returns the first FacesRequiredValidator in registration order, or null when none is
	 * attached.
	 */
	private FacesRequiredValidator findRequiredValidator() {
		Validator[] validators = getValidators();
		for(int i=0; i<validators.length; i++) {
			Validator validator = validators[i];
			if(validator instanceof FacesRequiredValidator) {
				return (FacesRequiredValidator)validator;
			}
		}
		return null;
	}
	
	//
	// Validation of an Array value binding
	private static class ArrayValueBinding extends ValueBinding {
		private ValueBinding _valueBinding; 
		private ArrayValueBinding(ValueBinding vb) {
			this._valueBinding = vb;
		}
		public Object getValue(FacesContext context)
			throws EvaluationException, PropertyNotFoundException {
			try {
				// Any failure, including a null or non-XResult value, is rethrown as
				// EvaluationExceptionEx carrying the wrapped binding.
				return StringUtil.splitString(((XResult)_valueBinding.getValue(context)).getStringValue(), ' ');
			} catch(Exception ex) {
				throw new EvaluationExceptionEx(ex, _valueBinding);
			}
		}
		public void setValue(FacesContext context, Object value)
			throws EvaluationException, PropertyNotFoundException {
			throw new EvaluationExceptionEx(
					ResourceHandler.getString("UISelectManyEx.Valuebindingexpressiondoesnotsupp"), this);
		}
		public boolean isReadOnly(FacesContext context)
			throws EvaluationException, PropertyNotFoundException {
			throw new UnsupportedOperationException();
		}
		public Class getType(FacesContext context)
			throws EvaluationException, PropertyNotFoundException {
			// The type is always reported as a String array, whatever the wrapped binding's type
			// is.
			return String[].class;
		}
	}
}
