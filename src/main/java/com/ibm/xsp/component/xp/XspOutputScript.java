/*
 * Holds the attributes of a script output component: its type, charset, source location, defer
 * flag, a dojoEvent name and dojoArgs, with RENDERER_TYPE set as its renderer. Each getter returns
 * the local value if one is set, or else evaluates the binding of the same name, or else returns
 * null, or false for defer. Local values are kept through a seven-slot state array that saveState
 * writes and restoreState reads in the same order.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIOutputEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Client script block of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspOutputScript extends UIOutputEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.OutputScript";

    public static final String RENDERER_TYPE = "com.ibm.xsp.OutputScript";

    private String type;
    private String charset;
    private String src;
    /**
     * This field is boxed so that null can mark defer as unset and let isDefer consult the "defer"
     * binding.
     */
    private Boolean defer;
    private String dojoEvent;
    private String dojoArgs;

    public XspOutputScript() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    public String getType() {
        if (null != this.type) {
            return this.type;
        }
        ValueBinding vb = getValueBinding("type"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCharset() {
        if (null != this.charset) {
            return this.charset;
        }
        ValueBinding vb = getValueBinding("charset"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getSrc() {
        if (null != this.src) {
            return this.src;
        }
        ValueBinding vb = getValueBinding("src"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public boolean isDefer() {
        // An explicit false set through setDefer overrides a binding that would give true.
        if (null != this.defer) {
            return this.defer;
        }
        ValueBinding vb = getValueBinding("defer"); //$NON-NLS-1$
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            // A binding that yields null counts as unset, so the result falls back to false.
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    /**
     * The primitive is boxed into the field, so after any call the binding is no longer read,
     * unless restoreState sets the field back to null.
     */
    public void setDefer(boolean defer) {
        this.defer = defer;
    }

    public String getDojoEvent() {
        // dojoEvent and dojoArgs are resolved separately, so one may come from a binding while the
        // other is set locally.
        if (null != this.dojoEvent) {
            return this.dojoEvent;
        }
        ValueBinding vb = getValueBinding("dojoEvent"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setDojoEvent(String dojoEvent) {
        this.dojoEvent = dojoEvent;
    }

    public String getDojoArgs() {
        if (null != this.dojoArgs) {
            return this.dojoArgs;
        }
        ValueBinding vb = getValueBinding("dojoArgs"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setDojoArgs(String dojoArgs) {
        this.dojoArgs = dojoArgs;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state, and slots 1 to 6 hold type, charset, src, defer,
        // dojoEvent and dojoArgs.
        Object[] values = new Object[7];
        values[0] = super.saveState(context);
        values[1] = type;
        values[2] = charset;
        values[3] = src;
        values[4] = defer;
        values[5] = dojoEvent;
        values[6] = dojoArgs;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // The superclass is restored from slot 0 before the fields; defer may come back null,
        // which restores its unset state.
        super.restoreState(context, values[0]);
        this.type = (String) values[1];
        this.charset = (String) values[2];
        this.src = (String) values[3];
        this.defer = (Boolean) values[4];
        this.dojoEvent = (String) values[5];
        this.dojoArgs = (String) values[6];
    }
}
