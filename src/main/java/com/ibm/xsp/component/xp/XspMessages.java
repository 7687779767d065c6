/*
 * Adds a role property to a messages component that renders through RENDERER_TYPE; getRole returns
 * the local value, or else the evaluated "role" binding, or else null.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIMessagesEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Messages of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspMessages extends UIMessagesEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.Messages";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Messages";

    private String role;

    public XspMessages() {
        super();
        setRendererType(RENDERER_TYPE);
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
        // Slot 0 holds the superclass state and slot 1 the local role. A role supplied only
        // through a binding is not stored here and is evaluated again after restore.
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        values[1] = role;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The state must be the two-slot array built by saveState; any other shape fails the cast
        // or the index.
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.role = (String) values[1];
    }
}
