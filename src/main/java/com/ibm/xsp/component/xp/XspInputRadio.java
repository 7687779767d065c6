/*
 * Adds disabled and role settings to the inherited radio input and sets its renderer type on
 * construction. A getter prefers the locally set field, then the value binding of the same name,
 * then false or null. The binding is evaluated again on every call, not cached. saveState and
 * restoreState pass both fields with the superclass state in a fixed slot order.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIInputRadio;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Radio button of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspInputRadio extends UIInputRadio {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.InputRadio";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Radio";

    private Boolean disabled;
    private String role;

    public XspInputRadio() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    public boolean isDisabled() {
        if (null != this.disabled) {
            return this.disabled;
        }
        ValueBinding vb = getValueBinding("disabled"); //$NON-NLS-1$
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    /**
     * After this call, even with false, the field is non-null, so isDisabled no longer looks at
     * any "disabled" binding.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getRole() {
        if (null != this.role) {
            return this.role;
        }
        ValueBinding vb = getValueBinding("role"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Three slots: the superclass state, then disabled, then role. restoreState reads them
        // back at the same indices.
        Object[] values = new Object[3];
        values[0] = super.saveState(context);
        values[1] = disabled;
        values[2] = role;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.disabled = (Boolean) values[1];
        this.role = (String) values[2];
    }
}
