/*
 * Extends the standard JSF input with properties that can be set directly or through a value
 * binding. Most getters read the local field first (or the field whose _set flag is true), then
 * the named binding, then a fixed default. The displayed value falls back to a default value when
 * empty. A multiple separator makes conversion split a submitted string into several converted
 * items, and validation then runs on each item unless it is disabled for the view or the
 * component. updateModel pushes the local value to the value binding and turns failures into error
 * messages. Everything except the renderer component is saved and restored through one fixed-order
 * array.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.converter.ListConverter;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.validator.FacesRequiredValidator;
import com.sun.faces.util.MessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.el.EvaluationException;
import javax.faces.el.ValueBinding;
import javax.faces.validator.Validator;

/**
 * Extended component.
 */
public class UIInputEx extends UIInput implements ThemeControl, FacesInputComponent, FacesInputFiltering, FacesDojoComponent, FacesComponent {
    
    /**
     * Stored as given and run through FacesUtil serialization on save; when null, getDefaultValue
     * reads the "defaultValue" binding.
     */
    private Object              _defaultValue;
    /**
     * Transient and left out of saveState, so it has to be set again after a restore; when it
     * implements ThemeControl, it decides the theme family.
     */
    private transient UIComponent rendererComponent;
    
    /**
     * Each boolean property is paired with a _set flag, so an explicit false still overrides the
     * value binding.
     */
    private boolean             _disableClientSideValidation;
    private boolean             _disableClientSideValidation_set;
    private boolean             _disableValidators;
    private boolean             _disableValidators_set;
    /**
     * Uses a Boolean instead of a _set flag: null means not set locally, and the binding is
     * consulted.
     */
    private Boolean             _showReadonlyAsDisabled;
    private String              multipleSeparator;
    /**
     * Defaults to true, which getter and conversion use when neither a local value nor the binding
     * gives one.
     */
    private boolean             multipleTrim = true;
    private boolean             multipleTrim_set;
    /**
     * Set only by setRequired; it stops isRequired from inferring the required flag from a
     * FacesRequiredValidator.
     */
    private boolean             required_set;
    private boolean             disableModifiedFlag;
    private boolean             disableModifiedFlag_set;
    private String              _dojoType;
    private String              _htmlFilter;
    private String              _htmlFilterIn;
    private List<DojoAttribute> _dojoAttributes;
    
    public UIInputEx() {
    }

    public UIComponent getRendererComponent() {
        return rendererComponent;
    }
     

    /**
     * @param rendererComponent the rendererComponent to set
     */
    public void setRendererComponent(UIComponent rendererComponent) {
        this.rendererComponent = rendererComponent;
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.stylekit.ThemeControl#getStyleKitFamily()
     */
    public String getStyleKitFamily() {
        // A renderer component that provides a theme family takes priority; otherwise the family
        // is picked from the renderer type, e.g. "javax.faces.Textarea" gives
        // "InputField.TextArea" and any unmatched type gives "InputField".
        UIComponent rendererComponent = getRendererComponent(); 
        if(rendererComponent!=null && rendererComponent instanceof ThemeControl) {
            return ((ThemeControl)rendererComponent).getStyleKitFamily(); 
        }
    	String rtype = getRendererType();
    	if(rtype.equals("javax.faces.Textarea")) {
    		return "InputField.TextArea";
    	}
    	if(rtype.equals("javax.faces.Hidden")) {
    		return "InputField.Hidden";
    	}
        return "InputField";
    }
    
    // HTML Filter
    public String getDefaultHtmlFilter() {
    	return null;
    }
    /**
     * Uses the explicit filter (local or bound) first, then the default one; an empty string
     * counts as absent, so the result is either a non-empty name or null, never "".
     */
    public String getHtmlFilterName() {
    	String f = getHtmlFilter();
    	if(StringUtil.isEmpty(f)) {
    		f = getDefaultHtmlFilter();
    	}
    	if(StringUtil.isNotEmpty(f)) {
    		return f;
    	}
    	return null;
    }
    // HTML Filter In
    public String getDefaultHtmlFilterIn() {
    	return null;
    }
    /**
     * Same lookup as getHtmlFilterName, applied to the inbound filter.
     */
    public String getHtmlFilterInName() {
    	String f = getHtmlFilterIn();
    	if(StringUtil.isEmpty(f)) {
    		f = getDefaultHtmlFilterIn();
    	}
    	if(StringUtil.isNotEmpty(f)) {
    		return f;
    	}
    	return null;
    }

    // Default value
    public void setDefaultValue(Object defaultValue) {
        this._defaultValue = defaultValue;
    }
    /**
     * A locally set default wins over the "defaultValue" binding, which is evaluated on each call.
     */
    public Object getDefaultValue() {
        // We allow the value to be overriden by the default value
        if(_defaultValue!=null) {
            return _defaultValue;
        }
        ValueBinding vb = getValueBinding("defaultValue");
        if(vb!=null) {
            return vb.getValue(getFacesContext());
        }
        return null;
    }
    
    /**
     * An explicit setter call wins; otherwise the binding is evaluated, and a null result or a
     * missing binding means false.
     */
    public boolean isDisableClientSideValidation() {
        if(_disableClientSideValidation_set) {
            return _disableClientSideValidation;
        }
        ValueBinding vb = getValueBinding("disableClientSideValidation");
        if(vb!=null) {
            Object v = vb.getValue(getFacesContext());
            if(v==null) {
                return false;
            }else {
                return (Boolean)v;
            }
        }
        return false;
    }
    public void setDisableClientSideValidation(boolean disableClientSideValidation) {
        this._disableClientSideValidation = disableClientSideValidation;
        this._disableClientSideValidation_set = true;
    }
    
    
    public boolean isDisableValidators() {
        if(_disableValidators_set) {
            return _disableValidators;
        }
        ValueBinding vb = getValueBinding("disableValidators");
        if(vb!=null) {
            Object v = vb.getValue(getFacesContext());
            if(v==null) {
                return false;
            }else {
                return (Boolean)v;
            }
        }
        return false;
    }
    public void setDisableValidators(boolean disableValidators) {
        this._disableValidators = disableValidators;
        this._disableValidators_set = true;
    }
    
    /**
     * A bound value of null and a missing binding both give false.
     */
    public boolean isShowReadonlyAsDisabled() {
        if(_showReadonlyAsDisabled!=null) {
            return _showReadonlyAsDisabled;
        }
        ValueBinding vb = getValueBinding("showReadonlyAsDisabled");
        if(vb!=null) {
			Boolean b = (Boolean)vb.getValue(getFacesContext());
			if(b!=null) {
				return b;
			}
        }
        return false;
    }
    public void setShowReadonlyAsDisabled(boolean showReadonlyAsDisabled) {
        this._showReadonlyAsDisabled = showReadonlyAsDisabled;
    }

    // Multiple trim
    public boolean isMultipleTrim() {
    	// When neither the setter nor the binding supplies a value, the field's initial true is
    	// returned.
    	if(multipleTrim_set) {
    		return multipleTrim;
    	}
        ValueBinding vb = getValueBinding("multipleTrim");
        if(vb!=null) {
			Object value = vb.getValue(getFacesContext());
			if(value!=null) {
				return (Boolean)value;
			}
        }
    	return multipleTrim;
    }
    public void setMultipleTrim(boolean multipleTrim) {
        this.multipleTrim = multipleTrim;
        this.multipleTrim_set = true;
    }
    
    // disableModifiedFlag
    private boolean getViewRootModifiedFlagStatus(FacesContext context) {
        // Assumes the view root is a UIViewRootEx; the view's enable flag is inverted to give this
        // component's disable default.
        UIViewRootEx viewRoot = (UIViewRootEx)context.getViewRoot();
        // We negate the value to get the status from the enableModifiedFlag
        return !viewRoot.isEnableModifiedFlag(); 
    }
    /**
     * Order: setter value, then non-null binding value, then the view root's setting.
     */
    public boolean isDisableModifiedFlag() {
        if(disableModifiedFlag_set) {
            return disableModifiedFlag;
        }
        ValueBinding vb = getValueBinding("disableModifiedFlag");
        if(vb!=null) {
			Object value = vb.getValue(getFacesContext());
			if(value!=null) {
				return (Boolean)value;
			}
        }
        return getViewRootModifiedFlagStatus(getFacesContext());
    }
    public void setDisableModifiedFlag(boolean disableModifiedFlag) {
        this.disableModifiedFlag = disableModifiedFlag;
        this.disableModifiedFlag_set = true;
    }

    // Multiple separator
    public String getMultipleSeparator() {
		// A null local separator falls through to the binding, whose value is returned as is, so a
		// null there also turns off multi-value conversion.
		if(multipleSeparator!=null) {
			return multipleSeparator;
		}
        ValueBinding vb = getValueBinding("multipleSeparator");
        if(vb!=null) {
			Object value = vb.getValue(getFacesContext());
			return (String)value;
        }
        return null;
    }
    public void setMultipleSeparator(String multipleSeparator) {
        this.multipleSeparator = multipleSeparator;
    }
    
    // Return the value or the default value
    public Object getValue() {
    	// With a ValueBindingEx, that binding decides what counts as empty (not only null) before
    	// the default value is substituted; other bindings, or none, replace only null.
    	Object value = super.getValue();
        ValueBinding vb = getValueBinding("value");
        if(vb!=null && (vb instanceof ValueBindingEx)) {
            ValueBindingEx vbx = (ValueBindingEx)vb;
            if(vbx.isEmptyValue(value)) {
                value = getDefaultValue();
            }
        }else if(value==null) {
            value = getDefaultValue();
        }
        return value;
    }
    
    
    /**
     * Convert the stored value to a List of objects.
     * <p>
     * If the stored value is a Vector or a List, the Vector or List is returned.
     * If the stored value is null, an empty List is returned.
     * Otherwise, the stored value is wrapped into a List and returned.
     * </p>
     * @return a List of object, never null
     */
    public List<?> getValueAsList() {
    	Object value = getValue();
    	// If the stored value is a Vector or a List, the Vector or List is returned.
    	if(value instanceof List) {
    		return (List<?>)value;
    	}
    	// If the stored value is null, an empty List is returned.
    	if(value==null) {
    		return Collections.emptyList();
    	}
    	// Otherwise, the stored value is wrapped into a List and returned.
    	return Collections.singletonList(value);
    }
    
    // String form of the value, using the component converter
    public String getValueAsString() {
    	// Reads the current FacesContext instead of taking one as a parameter.
    	return FacesUtil.convertValue(FacesContext.getCurrentInstance(), this);
    }
    public void setValueFromString(String value) {
    	// Goes through getConvertedValue, so a string containing the multiple separator is stored
    	// as a Vector of converted items.
    	setValue(getConvertedValue(FacesContext.getCurrentInstance(), value));
    }
    
	// ================================================================================
	// Required
	// ================================================================================
    
	public void setRequired(boolean required) {
		// Recording the explicit call means a later false is kept even when a
		// FacesRequiredValidator is attached.
		super.setRequired(required);
		// We have specifically set the required flag
		this.required_set = true; 
	}
    
    public boolean isRequired() {
    	// Beyond the standard flag, a FacesRequiredValidator counts as required, but only when
    	// neither setRequired nor a "required" binding has given the flag.
    	if(super.isRequired()) {
    		return true;
    	}
		// We are required if we have a FacesRequiredValidator and we
		// haven't specifically set the required flag
		if(!required_set) {
	        if(getValueBinding("required") == null) {
				if(findRequiredValidator()!=null) {
					return true;
				}
			}
		}
    	return false;
    }
    
    public String getRequiredMessage() {
    	// A non-empty message on the required validator replaces the standard required message;
    	// otherwise the base class supplies it.
    	FacesRequiredValidator validator = findRequiredValidator();
    	if(validator!=null) {
    		String msg = validator.getRequiredMessage();
    		if(StringUtil.isNotEmpty(msg)) {
    			return msg;
    		}
    	}
    	return super.getRequiredMessage();
    }
    
    private FacesRequiredValidator findRequiredValidator() {
    	// Returns the first FacesRequiredValidator in the order the validators were added.
    	for(Validator v: getValidators()) {
    		if(v instanceof FacesRequiredValidator) {
    			return (FacesRequiredValidator)v;
    		}
    	}
    	return null;
    }
	
    
	// ================================================================================
	// Conversion
	// ================================================================================
    
    protected Object getConvertedValue(FacesContext context, Object submittedValue) throws ConverterException {
    	// Splitting applies only to String submissions with a separator; other cases go straight
    	// to the standard conversion.
    	String separator = getMultipleSeparator();
    	if(separator != null && submittedValue instanceof String) {
    		boolean trim=isMultipleTrim();
    		if(trim) {
    			// Trimming the separator lets "a, b" split on ","; a separator that is only
    			// whitespace, such as " ", is kept as it is, because trimming would leave it
    			// empty.
    			String trimmed = separator.trim();
    			if(StringUtil.isNotEmpty(trimmed)) {
				    separator = trimmed;
    			}
    		}
        	// Split all the values
    		String[] sub = StringUtil.splitString((String)submittedValue, separator, trim);
    		// A single piece means no separator was found, so the whole string is converted once
    		// below.
    		if(sub.length>1) {// Otherwise no need to make a difference
    			// Each piece is converted alone with the base converter, and nulls are dropped;
    			// e.g. "1,,2" with an integer converter gives three pieces and, if the empty one
    			// converts to null, a Vector [1, 2].
    			Vector vector = new Vector(sub.length);
        		// Convert each item and keep the non null values only
    			for(int i=0; i<sub.length; i++) {
					Object converted = super.getConvertedValue(context, sub[i]);
					if(converted != null) {
						vector.add(converted);
					}
    			}
    			// If we have more than one value, we'll add a list
    			// otherwise we either an single value or an empty vector
    			if(vector.size()>1) {
    				return vector;
    			}
                // When only one item survives, it comes back as a plain value; when none survive,
                // the result is an empty Vector rather than null.
                return vector.size()==1 ? vector.get(0) : vector;
    		}
    	}
    	return super.getConvertedValue(context, submittedValue);
    }

	// ================================================================================
	// Validators
	// ================================================================================
    
    protected void validateValue(FacesContext context, Object newValue) {
        // Check if the validators are disabled at the view level
        if(context instanceof FacesContextEx) {
            // A FacesContextEx can switch off validation for the whole view; it is checked before
            // the component's own flag.
            if(((FacesContextEx)context).isDisableValidators()) {
                return;
            }
        }
        // Check that the validators are not off 
        if(isDisableValidators()) {
            return;
        }
        
        // An Iterable counts as a list of values only when a separator or a ListConverter produced
        // it; each item is then validated on its own, so a validator never sees the whole Vector.
        if((getMultipleSeparator()!=null || getConverter() instanceof ListConverter) && newValue instanceof Iterable) {
        	for(Object o: (Iterable<?>)newValue) {
                validateItemValue(context, o);
        	}
        }else {
            validateItemValue(context, newValue);
        }
    }
    
    /**
     * Hook for one value, called once per item in multi-value mode; a subclass can override it to
     * check items differently.
     */
    protected void validateItemValue(FacesContext context, Object item) {
        super.validateValue(context, item);
    }

    
	// ================================================================================
	// Update model
	// ================================================================================
    
    /** Pushes the local value into the model, reporting failures as component messages **/
    public void updateModel(FacesContext context) {
        if (context == null) {
            throw new NullPointerException();
        }

        // Submit our local value into the model (if any)
        if (!isValid()) {
            return;
        }
        if (!isLocalValueSet()) {
            return;
        }
        ValueBinding binding = getValueBinding("value");
        if (binding != null) {
            try {
                // After a successful write, the local value is cleared and marked unset, so
                // getValue reads from the binding again.
                binding.setValue(context, getLocalValue());
                setValue(null);
                setLocalValueSet(false);
            } catch (EvaluationException e) {
                // Generate a new message from current context
                FacesMessage message = null;

                // The exception message is used as the message text when present
                String causeMsg = e.getMessage();

                // An evaluation error with a message shows that text to the user; without one, the
                // standard conversion message is used.
                if (causeMsg == null) {
                    message = MessageFactory.getMessage(context, CONVERSION_MESSAGE_ID);
                } else {
                    message = new FacesMessage(causeMsg);
                }

                message.setSeverity(FacesMessage.SEVERITY_ERROR);
                context.addMessage(getClientId(context), message);
                // Each failure adds an error under this component's client id and marks it invalid
                // instead of rethrowing, so the request continues and the message can be
                // displayed.
                setValid(false);
            } catch (FacesException e) {
                FacesMessage message = MessageFactory.getMessage(context, CONVERSION_MESSAGE_ID);
                message.setSeverity(FacesMessage.SEVERITY_ERROR);
                context.addMessage(getClientId(context), message);
                setValid(false);
            } catch (IllegalArgumentException e) {
                FacesMessage message = MessageFactory.getMessage(context, CONVERSION_MESSAGE_ID);
                message.setSeverity(FacesMessage.SEVERITY_ERROR);
                context.addMessage(getClientId(context), message);
                setValid(false);
            } catch (Exception e) {
                FacesMessage message = MessageFactory.getMessage(context, CONVERSION_MESSAGE_ID);
                message.setSeverity(FacesMessage.SEVERITY_ERROR);
                context.addMessage(getClientId(context), message);
                setValid(false);
            }
        }
    }
    
    
    // ================================================================================
    // FacesInputFiltering - Html Filters
    // ================================================================================
    
    public String getHtmlFilter() {
        // A local filter name wins; otherwise the "htmlFilter" binding is evaluated and cast to
        // String.
        if(_htmlFilter!=null) {
            return _htmlFilter;
        }
        ValueBinding vb = getValueBinding("htmlFilter"); //$NON-NLS-1$
        return vb!=null ? (String)vb.getValue(getFacesContext()) : null;
    }
    public void setHtmlFilter(String htmlFilter) {
        this._htmlFilter = htmlFilter;
    }
    
    public String getHtmlFilterIn() {
        if(_htmlFilterIn!=null) {
            return _htmlFilterIn;
        }
        ValueBinding vb = getValueBinding("htmlFilterIn"); //$NON-NLS-1$
        return vb!=null ? (String)vb.getValue(getFacesContext()) : null;
    }
    public void setHtmlFilterIn(String htmlFilterIn) {
        this._htmlFilterIn = htmlFilterIn;
    }
    

    // ================================================================================
    // FacesDojoComponent
    // ================================================================================
    
    public String getDojoType() {
        // The local type wins; otherwise the "dojoType" binding is read, and null means none is
        // set.
        if(_dojoType!=null) {
            return _dojoType;
        }
        ValueBinding vb = getValueBinding("dojoType");
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setDojoType(String dojoType) {
        this._dojoType = dojoType;
    }

    public List<DojoAttribute> getDojoAttributes() {
        return _dojoAttributes;
    }
    /**
     * The list is created on the first add, so getDojoAttributes returns null until an attribute
     * is added or a list is set.
     */
    public void addDojoAttribute(DojoAttribute attribute) {
        if(_dojoAttributes==null) {
            _dojoAttributes = new ArrayList<DojoAttribute>();
        }
        _dojoAttributes.add(attribute);
    }
    public void setDojoAttributes(List<DojoAttribute> dojoAttributes) {
        this._dojoAttributes = dojoAttributes;
    }


    // ================================================================================
    // State helper
    // ================================================================================
    
    public Object saveState(FacesContext context) {
        // The slot order here must match restoreState exactly; adding a property means growing the
        // array and updating both methods at the same index.
        Object[] state = new Object[17];
        state[0] = super.saveState(context);
        // The default value may be any object, so it is converted to a serializable form and
        // converted back on restore.
        state[1] = FacesUtil.objectToSerializable(context, _defaultValue);
        state[2] = _disableClientSideValidation_set;
        state[3] = _disableClientSideValidation;
        state[4] = _disableValidators_set;
        state[5] = _disableValidators;
        state[6] = _showReadonlyAsDisabled;
        state[7] = multipleSeparator;
        state[8] = multipleTrim;
        state[9] = multipleTrim_set;
        state[10] = required_set;
        state[11] = disableModifiedFlag;
        state[12] = disableModifiedFlag_set;
        state[13] = _dojoType;
        state[14] = StateHolderUtil.saveList(context, _dojoAttributes);
        state[15] = _htmlFilter;
        state[16] = _htmlFilterIn;
        return state;
    }

    public void restoreState(FacesContext context, Object value) {
        // Booleans are unboxed straight from the array, which relies on saveState having written
        // each slot with the same type.
        Object[] state = (Object[]) value;
        super.restoreState(context, state[0]);
        _defaultValue = FacesUtil.objectFromSerializable(context, state[1]);
        _disableClientSideValidation_set = (Boolean) state[2];
        _disableClientSideValidation = (Boolean) state[3];
        _disableValidators_set = (Boolean) state[4];
        _disableValidators = (Boolean) state[5];
        _showReadonlyAsDisabled = (Boolean) state[6];
        multipleSeparator = (String) state[7];
        multipleTrim = (Boolean) state[8];
        multipleTrim_set = (Boolean) state[9];
        required_set = (Boolean) state[10];
        disableModifiedFlag = (Boolean) state[11];
        disableModifiedFlag_set = (Boolean) state[12];
        _dojoType = (String) state[13];
        // Restored against this component, which is the owner of the rebuilt attribute list.
        _dojoAttributes = StateHolderUtil.restoreList(context, this, state[14]);
        _htmlFilter = (String) state[15];
        _htmlFilterIn = (String) state[16];
    }
    
    // ================================================================================
    // FacesComponent
    // ================================================================================
    
    public void initBeforeContents(FacesContext context) throws FacesException {
    }

    /**
     * Hands creation of the child components to the builder; the hooks before and after it do
     * nothing for this component.
     */
    public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        builder.buildAll(context, this, true);
    }
    
    public void initAfterContents(FacesContext context) throws FacesException {
    }
}
