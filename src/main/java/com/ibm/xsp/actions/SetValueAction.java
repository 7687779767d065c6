/*
 * Writes a value into a target value binding. The target comes from a set field or from the
 * "binding" attribute. The value comes from a set field or from the "value" binding. invoke
 * resolves the target, refuses when it is missing or read-only, and then stores the value. getType
 * reports the runtime class of that value.
 */
package com.ibm.xsp.actions;

import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.util.StateHolderUtil;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

public class SetValueAction extends MethodBindingEx {

    private ValueBinding _binding;
    private Object _value;

    // Constructor
    public SetValueAction() {
    }

    public Object getValue() {
        // The public getter uses the current FacesContext, while invoke and getType pass their own
        // context to the private overload.
        return getValue(FacesContext.getCurrentInstance());
    }
    public void setValue(Object value) {
        this._value = value;
    }


    public ValueBinding getBinding() {
        // With no field set, the ValueBinding registered under "binding" is returned itself, not
        // evaluated, so that expression becomes the write target.
        if(_binding==null) {
            return getValueBinding("binding");
        }
        return _binding;
    }
    public void setBinding(ValueBinding binding) {
        this._binding = binding;
    }



    //////////////////////////////////////////////////////////////////////
    // State Management
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object saveState(FacesContext context) {
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveValueBinding(context, _binding);
        state[2] = _value;
        return state;
    }
    @Override
    public void restoreState(FacesContext context, Object obj) {
        Object[] state = (Object[])obj;
        super.restoreState(context,state[0]);
        _binding = StateHolderUtil.restoreValueBinding(context, getComponent(), state[1]);
        _value = state[2];
    }


    //////////////////////////////////////////////////////////////////////
    // MethodBinding Interface
    //////////////////////////////////////////////////////////////////////

    @Override
    public Object invoke(FacesContext context, Object[] ipa) throws EvaluationException, MethodNotFoundException {
        ValueBinding b = getBinding();
        if(b==null) {
            String msg = ResourceHandler.getString("SetValueAction.Unabletoexecutethesetvaluesimplea");
            throw new EvaluationExceptionEx(msg,this);
        }else{
            // Read-only is checked before writing, so a non-writable target gives this localized
            // message.
            if(b.isReadOnly(context)) {
                String msg = ResourceHandler.getString("SetValueAction.Unabletoexecutethesetvaluesimplea.1");
                throw new EvaluationExceptionEx(msg,this);
            }else{
                // The value is resolved at the moment of writing, so a "value" binding sees state
                // as of this call.
                b.setValue(context, getValue(context));
                return null;
            }
        }
    }

    @Override
    public Class getType(FacesContext context) throws MethodNotFoundException {
        Object value = getValue(context);
        // An Integer value of 5 reports Integer.class; a null value reports Void.class.
        return (value!=null) ? value.getClass() : Void.class;
    }    

    
    //////////////////////////////////////////////////////////////////////
    // Internals
    //////////////////////////////////////////////////////////////////////

    private Object getValue(FacesContext context) {
        // A null field counts as unset; the "value" binding is then evaluated on every call.
        if(_value==null) {
            ValueBinding vb = getValueBinding("value");
            if(vb!=null) {
                return vb.getValue(context);
            }
        }
        return _value;
    }
}
