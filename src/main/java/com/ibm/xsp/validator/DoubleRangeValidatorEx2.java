/*
 * Checks that a numeric value lies within optional bounds, each given either by a setter or by a
 * value binding, and can emit a matching browser-side validator. The _minimum_set and _maximum_set
 * flags record setter calls. A bound counts as present when its flag is true or a binding of that
 * name exists, and the getters read the binding only when the flag is false. Failures are thrown
 * as ValidatorException instead of being added as messages. The component, flags, bindings and
 * message are carried across requests by saveState and restoreState.
 */
package com.ibm.xsp.validator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.complex.ValueBindingObject;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.validator.DoubleRangeValidator;
import javax.faces.validator.ValidatorException;

/**
 * Double range validator supporting value bindings and client side validation.
 * 
 */
public class DoubleRangeValidatorEx2 extends DoubleRangeValidator implements ValueBindingObject, ComponentBindingObject, ClientSideValidator {

    public static final String VALIDATOR_ID = "com.ibm.xsp.DoubleRange"; //$NON-NLS-1$

    // ------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------

    private boolean _maximum_set;
    private boolean _minimum_set;
    private UIComponent _component;
    private String _message;
    /**
     * Created by the first setValueBinding call. Until then it is null, and getValueBinding
     * returns null for every name.
     */
    private Map<String,ValueBinding> _valueBindings;

    public DoubleRangeValidatorEx2() {
        super();
    }

    @Override
    public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
        // A null value always passes, whatever the bounds.
        if (value == null) {
            return;
        }

        double dvalue;
        // Numbers are widened with doubleValue, and anything else is parsed from its string form.
        // A value such as "abc" therefore raises NumberFormatException and becomes a
        // not-correct-type error.
        try {
            dvalue = doubleValue(value);
        } catch (NumberFormatException e) {
            throw AbstractValidator.createValidatorEx(AbstractValidator.getNotCorrectTypeMessage());
        }

        double min = getMinimum();
        double max = getMaximum();

        boolean maxSet = isMaximumSet();
        boolean minSet = isMinimumSet();

        // Bounds are inclusive: with minimum 1 and maximum 10 set, 10 passes and 10.5 is rejected.
        // An unset bound is ignored even though its getter returns 0.
        if ((maxSet && dvalue > max) || (minSet && dvalue < min)) {
            String msg = getMessage();
            // An empty custom message counts as unset, and the built message is given only the
            // bounds that exist.
            if (StringUtil.isEmpty(msg)) {
                msg = AbstractValidator.getInvalidRangeMessage(minSet, minSet ? Double.toString(min) : null, maxSet,
                        maxSet ? Double.toString(max) : null);
            }
            throw AbstractValidator.createValidatorEx(msg);
        }
    }

    /**
     * A binding counts as setting the bound, whatever it evaluates to.
     */
    private boolean isMinimumSet() {
        if (_minimum_set) {
            return true;
        }
        // Check for a binding...
        ValueBinding min = getValueBinding("minimum");
        if (min == null) {
            return false;
        }
        return true;
    }

    private boolean isMaximumSet() {
        if (_maximum_set) {
            return true;
        }
        // Check for a binding...
        ValueBinding max = getValueBinding("maximum");
        if (max == null) {
            return false;
        }
        return true;
    }
    
    private double doubleValue(Object value) throws NumberFormatException {
        if(value instanceof Number) {
            return ((Number)value).doubleValue();
        }
        return Double.parseDouble(value.toString());
    }

    /* (non-Javadoc)
     * @see ComponentBindingObject#setComponent(javax.faces.component.UIComponent)
     */
    public void setComponent(UIComponent component) {
        _component = component;
    }
    public UIComponent getComponent() {
        return _component;
    }

    /**
     * The flag makes getMaximum use the stored value and ignore any "maximum" binding.
     */
    @Override
    public void setMaximum(double max) {
        super.setMaximum(max);
        this._maximum_set = true;
    }

    @Override
    public double getMaximum() {
        if (this._maximum_set) {
            return super.getMaximum();
        }
        // check for value binding
        ValueBinding vb = getValueBinding("maximum");
        if(vb!=null) {
            // The cast requires the binding to yield a Double or null. A null result, or no
            // binding at all, gives 0.
            Double d = (Double)vb.getValue(getFacesContext());
            if(d!=null) {
                // convert to double
                return d.doubleValue();
            }
        }
        return 0d;
    }

    protected FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }

    @Override
    public void setMinimum(double min) {
        super.setMinimum(min);
        this._minimum_set = true;
    }

    @Override
    public double getMinimum() {
        if (this._minimum_set) {
            return super.getMinimum();
        }
        // check for value binding
        ValueBinding vb = getValueBinding("minimum");
        if(vb!=null) {
            Double d = (Double) vb.getValue(getFacesContext());
            if(d!=null) {
                return d.doubleValue();
            }
        }
        return 0d;
    }

    /**
     * A directly set message wins over the "message" binding.
     */
    public String getMessage() {
        if (_message != null) {
            return _message;
        }
        ValueBinding vb = getValueBinding("message");
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.xsp.validator.ClientSideValidator#getInvalidMessage()
     */
    public String getInvalidMessage() {
        // Same fallback as validate. For example, with only minimum 1 set, the range message is
        // given "1.0" for the minimum and null for the maximum.
        String msg = getMessage();
        if (StringUtil.isEmpty(msg)) {
            boolean minimumSet = isMinimumSet();
            boolean maximumSet = isMaximumSet();
            msg = AbstractValidator.getInvalidRangeMessage(minimumSet, minimumSet ? Double.toString(getMinimum()) : null,
                    maximumSet, maximumSet ? Double.toString(getMaximum()) : null);
            
        }
        return msg;    
    }
    
    public void setMessage(String message) {
        _message = message;
    }
    
    // -----------------------------------------------------------------
    // ValueBindingObject
    // -----------------------------------------------------------------

    public ValueBinding getValueBinding(String name) {
        if (_valueBindings != null) {
            return _valueBindings.get(name);
        }
        return null;
    }
    
    public void setValueBinding(String name, ValueBinding binding) {
        if (_valueBindings == null) {
            _valueBindings = new HashMap<String,ValueBinding>(5,2.0f);
        }
        _valueBindings.put(name, binding);
    }

    // -----------------------------------------------------------------
    // StateHolder
    // -----------------------------------------------------------------

    @Override
    public Object saveState(FacesContext context) {
        // Six slots hold the superclass state, the component's restore id, both flags, the
        // bindings in serializable form and the message, and restoreState reads them by the same
        // indexes.
        Object[] values = new Object[6];
        values[0] = super.saveState(context);
        values[1] = FacesUtil.getRestoreId(context, _component);
        values[2] = _maximum_set ? Boolean.TRUE : Boolean.FALSE;
        values[3] = _minimum_set ? Boolean.TRUE : Boolean.FALSE;
        values[4] = FacesUtil.objectToSerializable(context, _valueBindings);
        values[5] = _message;
        return (Object) values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        // The component is found again from its restore id before the bindings are rebuilt,
        // because getComponent() is passed to objectFromSerializable.
        _component = FacesUtil.findRestoreComponent(context, (String) values[1]);
        _maximum_set = ((Boolean)values[2]).booleanValue();
        _minimum_set = ((Boolean)values[3]).booleanValue();
        _valueBindings = 
            (Map<String,ValueBinding>) FacesUtil.objectFromSerializable(context,getComponent(),values[4]);
        _message = (String) values[5];
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.validator.ClientSideValidator#generateClientSideValidation(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    public String generateClientSideValidation(FacesContext context,UIComponent component) throws IOException {
        StringBuilder b = new StringBuilder();
        b.append("new XSP.NumberRangeValidator(");
        // Unset bounds are written as null and set ones via Double.toString. Minimum 1 and maximum
        // 10 therefore give new XSP.NumberRangeValidator(1.0,10.0,message).
        if (isMinimumSet()) {
            b.append(Double.toString(getMinimum()));
        } else {
            b.append("null");
        }
        b.append(',');
        if (isMaximumSet()) {
            b.append(Double.toString(getMaximum()));
        } else {
            b.append("null");
        }
        String msg = getInvalidMessage(); 
        b.append(',');
        JavaScriptUtil.addMessage(b, msg);
        b.append(')');
        return b.toString();
    }
}
