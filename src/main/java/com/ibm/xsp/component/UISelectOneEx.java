/*
 * A single-select input component with the same extra properties as the multi-select version, each
 * read from a local field, then a value binding, then a fallback. While it renders or validates,
 * an XResult value is replaced by its string value; the _isRendering and _isValidating flags mark
 * these windows. A null value falls back to the default value exactly as stored, without
 * splitting. Validation temporarily removes non-select-item children and puts them back
 * afterwards. State is saved in a fixed twelve-slot array whose order restoreState must follow.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.validator.FacesRequiredValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UISelectOne;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.validator.Validator;

/**
 * UISelectOneEx component
 */
public class UISelectOneEx extends UISelectOne implements FacesInputComponent, ThemeControl, FacesDojoComponent  {

	/**
	 * Returned by getValue as it is whenever the current value is null, whatever its type.
	 */
	private Object _defaultValue;
	private boolean _disableClientSideValidation;
	private boolean _disableClientSideValidation_set;
	private boolean _disableValidators;
	private boolean _disableValidators_set;
	private Boolean _showReadonlyAsDisabled;
	private String _dojoType;
	private List<DojoAttribute> _dojoAttributes;
	private boolean disableModifiedFlag;
	private boolean disableModifiedFlag_set;
	
	private transient boolean _isRendering;
	/**
	 * True only while super.validate runs, so an XResult value reaches validation as a plain
	 * string instead of requiring the binding to be swapped.
	 */
	private transient boolean _isValidating;

	// overload the required property as it is the javax one
	// that might kept depending on other validators we have attached
	private boolean required_set;


	/**
	 * For example, "javax.faces.Menu" maps to "ComboBox"; a renderer type not listed here gives
	 * null.
	 */
	public String getStyleKitFamily() {
		String rendererType = getRendererType();
		if(rendererType.equals("javax.faces.Listbox")) {
			return "ListBox";
		} else if(rendererType.equals("javax.faces.Menu")) {
			return "ComboBox";
		} else if(rendererType.equals("javax.faces.Radio")) {
			return "RadioButton";
		}
		return null;
	}

	private boolean getViewRootModifiedFlagStatus(FacesContext context) {
		// The cast requires the view root to be a UIViewRootEx, and the result is the inverse of
		// its enable setting.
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
		// The view root is reached only when the flag was never set locally and the binding is
		// missing or yields null.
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
			// A binding that evaluates to null counts as false.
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
			// The cast requires the binding to yield a Boolean or null; null falls through to
			// false.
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

    public void setDefaultValue(Object value) {
        this._defaultValue = value;
    }
    public Object getDefaultValue() {
        if (null != this._defaultValue) {
            return this._defaultValue;
        }
        ValueBinding _vb = getValueBinding("defaultValue");
        if (_vb != null) {
            // The binding is evaluated again on every call.
            return _vb.getValue(getFacesContext());
        }
        return null;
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
	
	public List<DojoAttribute> getDojoAttributes() {
		return this._dojoAttributes;
	}
	
	public void addDojoAttribute(DojoAttribute da) {
		// The list is created on the first add, and duplicates are kept.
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
		// The slot order here must match restoreState, which reads each value back by position.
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
		// The default value is restored as saved, whatever its type.
		this._defaultValue = values[1];
		// The unboxing requires the boolean slots to be non-null, which holds for arrays built by
		// saveState.
		required_set = (Boolean) values[2];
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
		// Set before the superclass renders, so that getValue converts XResult values during
		// encoding.
		_isRendering = true;
		super.encodeBegin(context);
	}

	public void encodeEnd(FacesContext context) throws IOException {
		super.encodeEnd(context);
		_isRendering = false;
	}

	@Override
	public Object getValue() {
		Object value = super.getValue();
		
		// When the value binding is bound to an XResult, the value is a string
		if(_isRendering || _isValidating) {
			if(value instanceof XResult) {
				try {
					value = ((XResult)value).getStringValue();
				} catch (XMLException ex) {
					String msg = ResourceHandler.getString("XFSelectOne.UnabletoconvertXResultduringcompo");
					FacesUtil.addMessage(getFacesContext(), this, msg, ex);
				}
			}
		}
		if (value == null) {
			// Only a null value falls back, so an empty string from the binding is kept.
			value = getDefaultValue();
		}
		return value;   
	}
	
	@Override
	public void validate(FacesContext context) {
		// Remove the non select items children
		List children = FacesUtil.removeNonSelectItemChildren(this);
		
		// Validate on a string value
		_isValidating = true;
		// getValue converts XResult values only between the setting and clearing of _isValidating,
		// which wrap this call.
		super.validate(context);
		_isValidating = false;
		
		// Restore the children
		FacesUtil.restoreNonSelectItemChildren(this, children);
	}
	@Override
	protected void validateValue(FacesContext context, Object convertedvalue) {
		// Returning here when either flag is on skips required checking and every attached
		// validator in the superclass.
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
		// Marks required as explicitly set, which stops isRequired from inferring it from
		// validators.
		this.required_set = true;
	}
	@Override
	public boolean isRequired() {
		if(super.isRequired()) {
			return true;
		}
		// The required state is inferred only when it was neither set nor bound. For example, with
		// an attached FacesRequiredValidator and no setRequired call, this returns true.
		if(!this.required_set && getValueBinding("required")==null){
			FacesRequiredValidator requiredValidator = findRequiredValidator();
			if(requiredValidator!=null) {
				return true;
			}
		}
		return false;
	}
	public String getRequiredMessage() {
		// The validator's message wins only when it is non-empty; otherwise the superclass message
		// is used.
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
	 * Scans in registration order and returns the first match, or null when no required validator
	 * is attached.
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
}
