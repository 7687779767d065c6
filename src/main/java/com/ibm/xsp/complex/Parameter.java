/*
 * Holds a name and a value, each taken from its own field once set and otherwise from the value
 * binding of the same name, so a null field lets the binding decide. Both fields are saved after
 * the base object's bindings and restored in the same order.
 */
package com.ibm.xsp.complex;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A named parameter (such as of a URL or an action): its name and value.
 */
public class Parameter extends ValueBindingObjectImpl {

    private String _name;
    private String _value;

    public String getName() {
        if (_name != null) {
            return _name;
        }
        ValueBinding vb = getValueBinding("name");
        return vb != null ? (String) vb.getValue(getFacesContext()) : null;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getValue() {
        if (_value != null) {
            return _value;
        }
        ValueBinding vb = getValueBinding("value");
        if (vb != null) {
            // Unlike the name, the value accepts any bound type and turns it into text, so a
            // binding that yields Integer 5 gives "5".
            Object v = vb.getValue(getFacesContext());
            return v != null ? v.toString() : null;
        }
        return null;
    }

    public void setValue(String value) {
        _value = value;
    }

    @Override
    public Object saveState(FacesContext context) {
        return new Object[] { super.saveState(context), _name, _value };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] s = (Object[]) state;
        super.restoreState(context, s[0]);
        _name = (String) s[1];
        _value = (String) s[2];
    }
}
