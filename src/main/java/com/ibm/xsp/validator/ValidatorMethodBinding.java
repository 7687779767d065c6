/*
 * Validates by invoking a method binding with the context, component and value, and turns the
 * result into a ValidatorException. A returned FacesMessage is thrown as is. False becomes the
 * configured or default invalid message. True or null lets the value pass. Any other object's
 * string becomes the message. Saved state holds the parent state and the saved binding, so
 * saveState and restoreState must keep the same two-slot order.
 */
package com.ibm.xsp.validator;

import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.StateHolderUtil;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.validator.ValidatorException;

/**
 * Method binding validator.
 *
 */
public class ValidatorMethodBinding extends AbstractValidator implements StateHolder {

    private MethodBinding   _validate;
    private boolean         _transientFlag;

    public static final String[]     PARAM_NAMES            = new String[] { "context", "component", "value" }; // $NON-NLS-3$ 
    public static final Class<?>[]   PARAM_TYPES            = new Class<?>[] { FacesContext.class, UIComponent.class, Object.class };

    public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        try {
            // A MethodBindingEx is given the component and the parameter names before the call, so
            // the binding can resolve the three arguments by name.
            if (_validate instanceof MethodBindingEx) {
                ((MethodBindingEx) _validate).setComponent(component);
                ((MethodBindingEx) _validate).setParamNames(PARAM_NAMES);
            }
            
            // The argument order must match PARAM_NAMES and PARAM_TYPES, which is context,
            // component, then value.
            Object o = _validate.invoke(context, new Object[] { context, component, value });
            
            FacesMessage msg = null;
            if ( null != o ){
                if ( o instanceof FacesMessage ){
                    msg = (FacesMessage)o;
                }
                else if ( o instanceof Boolean ){
                    if ( !((Boolean)o).booleanValue() ){
                        String invalidMessage = getInvalidMessage();
                        msg = new FacesMessage(invalidMessage);
                    }
                }
                else {
                    msg = new FacesMessage(o.toString());
                }

                if ( msg != null ){
                    // A message marks the input invalid, as the JSF validators do; the input adds it to the context.
                    throw new ValidatorException(msg);
                }
            }
        } 
        catch (ValidatorException e) {
            // The exception is rethrown unchanged so that the general catch below does not wrap it
            // a second time.
            throw e;
        }
        catch (Exception e) {
            // Any other exception, including a null _validate, becomes a ValidatorException carrying its
            // localized message.
            throw new ValidatorException(new FacesMessage(e.getLocalizedMessage()),e);
        }
    }

    public String getInvalidMessage() {
        String message = getMessage();
        if ( null == message ) {
            message = ResourceHandler.getString("ValidatorMethodBinding.Invalidvalue"); // $NLI-MSG$
        }
        return message;
    }

    public MethodBinding getValidate() {
        return _validate;
    }

    public void setValidate(MethodBinding validate) {
        _validate = validate;
    }

    public Object saveState(FacesContext context) {
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        // Slot 1 holds the binding in saved form, and restoreState reads it back from the same
        // slot.
        state[1] = StateHolderUtil.saveMethodBinding(context, _validate);
        return state;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] stateArray = (Object[]) state;
        super.restoreState(context, stateArray[0]);
        // The binding is restored without a component, because validate sets the component on
        // every call when the binding is a MethodBindingEx.
        _validate = StateHolderUtil.restoreMethodBinding(context, null, stateArray[1]);
    }

    /**
     * The transient flag lives only in memory because saveState does not store it.
     */
    public boolean isTransient() {
        return this._transientFlag;
    }

    public void setTransient(boolean newTransientValue) {
        this._transientFlag=newTransientValue;
    }
    
}
