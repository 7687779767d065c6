/*
 * Each property is read from its set field first and, only when that field is null, from the value
 * binding of the same name. Strings fall back to null. The three flags go through getBoolean, with
 * a default of false for minimized and uri and true for rendered. saveState and restoreState carry
 * the set fields across requests in a six-slot array.
 */
package com.ibm.xsp.complex;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * An extra attribute of a component's HTML element: its name and value. A minimized attribute
 * is written without a value (as "disabled"); a URI value is encoded as a resource URL; an
 * attribute that is not rendered is left out.
 */
public class Attr extends ValueBindingObjectImpl {

    private String _name;
    private String _value;
    /**
     * These flags are boxed so that null means not set, which leaves the choice to the binding or
     * the default.
     */
    private Boolean _minimized;
    private Boolean _rendered;
    private Boolean _uri;

    public Attr() {
    }

    public Attr(String name, String value) {
        _name = name;
        _value = value;
    }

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
            // A bound value that is not a String becomes text through toString; a null bound value
            // gives null.
            Object v = vb.getValue(getFacesContext());
            return v != null ? v.toString() : null;
        }
        return null;
    }

    public void setValue(String value) {
        _value = value;
    }

    public boolean isMinimized() {
        return getBoolean(_minimized, "minimized", false);
    }

    public void setMinimized(boolean minimized) {
        _minimized = minimized;
    }

    public boolean isRendered() {
        return getBoolean(_rendered, "rendered", true);
    }

    public void setRendered(boolean rendered) {
        _rendered = rendered;
    }

    public boolean isUri() {
        return getBoolean(_uri, "uri", false);
    }

    public void setUri(boolean uri) {
        _uri = uri;
    }

    /**
     * A bound value that is not a Boolean, such as the string "true" or null, is ignored and the
     * default returned. So a "rendered" binding that gives null leaves the attribute rendered.
     */
    private boolean getBoolean(Boolean value, String name, boolean defaultValue) {
        if (value != null) {
            return value;
        }
        ValueBinding vb = getValueBinding(name);
        if (vb != null) {
            Object v = vb.getValue(getFacesContext());
            if (v instanceof Boolean) {
                return (Boolean) v;
            }
        }
        return defaultValue;
    }

    @Override
    public Object saveState(FacesContext context) {
        // The slot order must match the indexes restoreState reads: superclass state, then name,
        // value, minimized, rendered and uri.
        return new Object[] { super.saveState(context), _name, _value, _minimized, _rendered, _uri };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] s = (Object[]) state;
        super.restoreState(context, s[0]);
        _name = (String) s[1];
        _value = (String) s[2];
        _minimized = (Boolean) s[3];
        _rendered = (Boolean) s[4];
        _uri = (Boolean) s[5];
    }
}
