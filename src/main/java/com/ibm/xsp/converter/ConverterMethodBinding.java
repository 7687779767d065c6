/*
 * Converts through two method bindings, one for each direction, each invoked with the single value
 * argument. Before the call, a binding that is a MethodBindingEx is given the component and the
 * parameter name list, so its expression can refer to the argument as value. Any exception from
 * the call is rethrown as a ConverterException carrying its localized message. Both bindings are
 * saved as a two-element array and restored in the same order.
 */
package com.ibm.xsp.converter;

import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.util.StateHolderUtil;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.el.MethodBinding;

public class ConverterMethodBinding implements Converter, StateHolder {

    private MethodBinding _getAsObject;
    private MethodBinding _getAsString;
    private boolean _isTransient;
    
    public ConverterMethodBinding() {
    }
    
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        Object result = null;
        try {
            // These are set just before invoke, so the binding sees the component of this call.
            if(_getAsObject instanceof MethodBindingEx) {
                ((MethodBindingEx)_getAsObject).setComponent(component);
                ((MethodBindingEx)_getAsObject).setParamNames(s_paramNames);
            }
            result =  _getAsObject.invoke(context, new Object[]{ value });
        }catch(Exception ex){
            // Any failure inside the try block reaches the caller as a ConverterException whose
            // FacesMessage text is the exception's localized message.
            throw new ConverterException(new FacesMessage(ex.getLocalizedMessage()),ex);
        }
        return result;
    }

    public String getAsString(FacesContext context, UIComponent component, Object value) {
        Object result = null;
        try {
            if(_getAsString instanceof MethodBindingEx) {
                ((MethodBindingEx)_getAsString).setComponent(component);
                ((MethodBindingEx)_getAsString).setParamNames(s_paramNames);
            }
            result = _getAsString.invoke(context, new Object[]{ value });
        }catch(Exception ex){
            throw new ConverterException(new FacesMessage(ex.getLocalizedMessage()),ex);
        }
        // The cast sits outside the try block, so a non-String result fails here with a
        // ClassCastException rather than a ConverterException.
        return (String)result;
    }
    
    public MethodBinding getGetAsObject() {
        return _getAsObject;
    }
    public void setGetAsObject(MethodBinding methodBinding) {
        _getAsObject = methodBinding;
    }
    
    public MethodBinding getGetAsString() {
        return _getAsString;
    }
    public void setGetAsString(MethodBinding methodBinding) {
        _getAsString = methodBinding;
    }
    
    // Method binding params
    static final String[] s_paramNames = new String[]{"value"};

	public boolean isTransient() {
		return _isTransient;
	}
	public void setTransient(boolean newTransientValue) {
		this._isTransient = newTransientValue;
	}
	public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        _getAsObject = StateHolderUtil.restoreMethodBinding(context, null, values[0]);
        _getAsString = StateHolderUtil.restoreMethodBinding(context, null, values[1]);
	}
	/**
	 * Index 0 holds getAsObject and index 1 holds getAsString, and restoreState reads them back by
	 * the same indexes.
	 */
	public Object saveState(FacesContext context) {
        Object[] values = new Object[2];
        values[0] = StateHolderUtil.saveMethodBinding(context,_getAsObject);
        values[1] = StateHolderUtil.saveMethodBinding(context,_getAsString);
        return values;
	}
}
