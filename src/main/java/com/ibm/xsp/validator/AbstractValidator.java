package com.ibm.xsp.validator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.ValueBindingObjectImpl;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 * Abstract validator.
 *
 */
public abstract class AbstractValidator extends ValueBindingObjectImpl implements Validator {
    private String _message;

    /**
     * Add a message to the FacesContext. This method should be used when the 
     * input validation fails. It indeed mark as invalid the UIInput and
     * add the validation message into the FacesContext, to be later displayed
     * by a messages or a message control.
     * @param context
     * @param component
     * @param severity
     * @param invalidMessage
     */
    protected void addInputInvalidMessage(FacesContext context, UIComponent component, FacesMessage.Severity severity, String invalidMessage) {
        // The message is added with a null detail.
        FacesUtil.addMessage(context, component, severity, invalidMessage, null);
        
        // mark the parent component invalid if it is editable
        if ( component instanceof UIInput ) {
            UIInput input = (UIInput)component;
            input.setValid( false );
        }
    }
    
    /**
     * Returns the invalid message, or null if the default message can be used.
     * @return
     */
    public String getMessage() {
        // An explicitly set message overrides any "message" value binding.
        if ( _message != null ) {
            return( _message );
        }

        ValueBinding vb = this.getValueBinding("message");
        if ( vb != null ) {
            // The binding result is cast to String, so a non-String value throws
            // ClassCastException.
            return( (String)vb.getValue(getFacesContext()) );
        }

        return( null );
    }

    public void setMessage(String message) {
        _message = message;
    }

    public Object saveState(FacesContext context) {
        // State layout is [super state, message]; restoreState reads the same indexes, so both
        // must change together.
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        state[1] = _message;
        return state;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] stateArray = (Object[]) state;
        super.restoreState(context, stateArray[0]);
        _message = (String) stateArray[1];
    }
    
    public static String getNotCorrectTypeMessage() {
        return ResourceHandler.getString("DoubleRangeValidatorEx2.ValidationErrorValueisnotofthecor"); // $NLI-MSG$
    }

    public static ValidatorException createValidatorEx(String message) {
        FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, null);
        return new ValidatorException(facesMessage);
    }

    /**
     * Returns null when neither bound exists.
     */
    public static String getInvalidRangeMessage(boolean hasMinimum, String minString, boolean hasMaximum, String maxString) {
        String resourceText = null;
        String invalidMessage = null;
        if (hasMinimum && hasMaximum) {
            resourceText = ResourceHandler.getString("ValidationMessage.NOT_IN_RANGE");
            invalidMessage = StringUtil.format(resourceText, new Object[] { minString, maxString });
        } else if (hasMinimum) {
            resourceText = ResourceHandler.getString("ValidationMessage.LESS_THAN_MIN");
            invalidMessage = StringUtil.format(resourceText, new Object[] { minString });
        } else if (hasMaximum) {
            resourceText = ResourceHandler.getString("ValidationMessage.GREATER_THAN_MAX");
            invalidMessage = StringUtil.format(resourceText, new Object[] { maxString });
        }
        
        return invalidMessage;
    }
    
    public static NullPointerException createNullContextOrComponentEx() {
        String message = ResourceHandler.getString("ConstraintValidator.FacesContext_or_UIComponent_is_null");
        return new NullPointerException(message);
    }

}
