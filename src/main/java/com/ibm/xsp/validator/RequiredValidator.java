package com.ibm.xsp.validator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

public class RequiredValidator extends AbstractValidator implements FacesRequiredValidator {
    public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        // UIInput handles required itself, so this validator does nothing for it.
        if ( component instanceof UIInput ) {
            // in jsf, UIInput component does not have a special run-time property
            // for required property, instead, it is set directly by designer at 
            // desgin time
            return;
        }
        
        // in this custom validator case, we assume the user will 
        // use run-time property to control the behavior
        if ( component instanceof EditableValueHolder ) {
            EditableValueHolder comp = (EditableValueHolder)component;
            boolean isRequired = comp.isRequired();
            if ( !isRequired ) {
                // isRequired property above is set by user to skip 
                // required check
                return;
            }
        }
        
        // Components that are neither UIInput nor EditableValueHolder are always checked.
        if ( isEmpty(value) ) {
            addInputInvalidMessage(context, component, FacesMessage.SEVERITY_ERROR, getInvalidMessage());
        }
    }

    public void setComponent(UIComponent component) {
        super.setComponent(component);
    }
    
    public String getInvalidMessage() {
        String message = getMessage();
        if ( null == message ) {
            message = ResourceHandler.getString("ValidationMessage.value_is_required");
        }
        return message;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.validator.FacesRequiredValidator#getRequiredMessage()
     */
    public String getRequiredMessage() {
        // Returns null when no message is set, unlike getInvalidMessage which falls back to the
        // default text.
        return getMessage();
    }
    
    protected boolean isEmpty(Object value) {
        if( null == value ) {
            return true;
        }
        // Only null and empty strings count as empty; other values, including empty collections,
        // do not.
        if ( value instanceof String ) {
            String str = (String)value;
            if( StringUtil.isEmpty(str) ) {
                return true;
            }
        }
        return false;
    }

    
}
