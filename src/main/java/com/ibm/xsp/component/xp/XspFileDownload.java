/*
 * Holds a local disabled flag for a download component and answers isDisabled from that flag when
 * set, otherwise from the "disabled" value binding, otherwise false. Across requests the flag
 * travels with the superclass state in a two-slot array built by saveState and read back by
 * restoreState.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIFileDownload;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * File download table of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspFileDownload extends UIFileDownload {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.FileDownload";

    public static final String RENDERER_TYPE = "com.ibm.xsp.FileDownload";

    private Boolean disabled;

    public XspFileDownload() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    /**
     * The local flag wins even when it is false; only a null field lets the binding decide, and a
     * binding that evaluates to null also yields false.
     */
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

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public Object saveState(FacesContext context) {
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        // Slot order must match restoreState; a null saved here keeps the binding in charge after
        // restore.
        values[1] = disabled;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.disabled = (Boolean) values[1];
    }
}
