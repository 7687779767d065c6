/*
 * Adds dir and role properties to a message component and sets RENDERER_TYPE as its renderer. Each
 * getter prefers the string set on the component. Otherwise it uses the "dir" or "role" value
 * binding, evaluated against the current faces context, and it returns null if neither is present.
 * Local values are kept through a three-slot state array.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIMessageEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Message of one control of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspMessage extends UIMessageEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.Message";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Message";

    private String dir;
    private String role;

    public XspMessage() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    public String getDir() {
        // Example: after setDir("rtl") with a "dir" binding also present, the getter returns "rtl"
        // and never evaluates the binding.
        if (null != this.dir) {
            return this.dir;
        }
        ValueBinding vb = getValueBinding("dir"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setDir(String dir) {
        this.dir = dir;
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
        // The three slots hold the superclass state, then dir, then role; restoreState reads them
        // at the same indexes.
        Object[] values = new Object[3];
        values[0] = super.saveState(context);
        values[1] = dir;
        values[2] = role;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.dir = (String) values[1];
        this.role = (String) values[2];
    }
}
