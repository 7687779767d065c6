package com.ibm.xsp.dojo;

import com.ibm.xsp.complex.ValueBindingObjectImpl;

import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Dojo Attribute
 * <p>
 * This component node defines the data used to render a dojo attribute on a parent object.
 * </p>
 */
public class DojoAttribute extends ValueBindingObjectImpl implements Serializable {

    private static final long serialVersionUID = -1L;

    public DojoAttribute() {
    }

    /**
     * Constructs a new <code>DojoAttribute</code> using name/value pair given
     * 
     * @param name Name
     * @param value Value
     */
    public DojoAttribute(String name, String value) {
        _name = name;
        _value = value;
    }

    /**
     * Gets name
     * 
     * @return Name
     */
    public String getName() {
        // A locally set name always wins over a "name" value binding; the binding is only
        // evaluated while the field is null.
        if (_name != null) {
            return _name;
        }
        ValueBinding vb = getValueBinding("name");
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null; // no-default
    }

    /**
     * Sets name
     *
     * @param name
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Gets value
     *
     * @return Value
     */
    public String getValue() {
        if (_value != null) {
            return _value;
        }
        ValueBinding vb = getValueBinding("value");
        if (vb != null) {
            // Unlike getName, this resolves against the thread's current FacesContext rather than
            // getFacesContext().
            return (String) vb.getValue(FacesContext.getCurrentInstance());
        }
        return null; // no-default
    }

    /**
     * Sets value
     *
     * @param value
     */
    public void setValue(String value) {
        _value = value;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state, slots 1 and 2 the literal name and value;
        // restoreState reads the same positions, so the two must change together.
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = _name;
        state[2] = _value;
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object stateobj) {
        Object[] state = (Object[]) stateobj;
        super.restoreState(context, state[0]);
        _name = (String) state[1];
        _value = (String) state[2];
    }

    // private data
    private String _name;

    private String _value;

}
