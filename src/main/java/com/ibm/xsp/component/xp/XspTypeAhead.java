/*
 * Holds the settings of a type-ahead component and keeps them across requests in the view's saved
 * state. Each getter returns the locally set value when it is non-null, otherwise evaluates the
 * value binding of the same name against the current FacesContext, otherwise returns a default:
 * null for text, -1 for the two numbers. saveState and restoreState carry the nine local fields in
 * one fixed array order after the superclass state; bindings are not part of that array.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UITypeAhead;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Type-ahead suggestions of a text input.
 * Each property is either set directly or taken from its value binding.
 */
public class XspTypeAhead extends UITypeAhead {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.TypeAhead";

    public static final String RENDERER_TYPE = "com.ibm.xsp.TypeAhead";

    private String tokens;
    /**
     * Boxed so that null means not set locally; setFrequency takes an int, so after it is called
     * the "frequency" binding is no longer consulted.
     */
    private Integer frequency;
    private String dojoStoreType;
    private Integer minChars;
    private String onStart;
    private String onComplete;
    private String onError;
    private String mode;
    private String url;

    public XspTypeAhead() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    public String getTokens() {
        // A non-null local value wins, even an empty string; passing null to setTokens makes the
        // binding take over again.
        if (null != this.tokens) {
            return this.tokens;
        }
        ValueBinding vb = getValueBinding("tokens"); //$NON-NLS-1$
        if (vb != null) {
            // The cast throws ClassCastException when the binding yields a value that is not a
            // String; a binding yielding null gives null.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public int getFrequency() {
        if (null != this.frequency) {
            return this.frequency;
        }
        ValueBinding vb = getValueBinding("frequency"); //$NON-NLS-1$
        if (vb != null) {
            // Only an Integer is accepted: a binding yielding a Long or a String throws
            // ClassCastException, and a null result falls through to -1.
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        // Reached when there is no local value and no non-null bound value, e.g. setFrequency was
        // never called and no "frequency" binding exists.
        return -1;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getDojoStoreType() {
        if (null != this.dojoStoreType) {
            return this.dojoStoreType;
        }
        ValueBinding vb = getValueBinding("dojoStoreType"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setDojoStoreType(String dojoStoreType) {
        this.dojoStoreType = dojoStoreType;
    }

    public int getMinChars() {
        if (null != this.minChars) {
            return this.minChars;
        }
        ValueBinding vb = getValueBinding("minChars"); //$NON-NLS-1$
        if (vb != null) {
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return -1;
    }

    public void setMinChars(int minChars) {
        this.minChars = minChars;
    }

    public String getOnStart() {
        if (null != this.onStart) {
            return this.onStart;
        }
        ValueBinding vb = getValueBinding("onStart"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnStart(String onStart) {
        this.onStart = onStart;
    }

    public String getOnComplete() {
        if (null != this.onComplete) {
            return this.onComplete;
        }
        ValueBinding vb = getValueBinding("onComplete"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnComplete(String onComplete) {
        this.onComplete = onComplete;
    }

    public String getOnError() {
        if (null != this.onError) {
            return this.onError;
        }
        ValueBinding vb = getValueBinding("onError"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnError(String onError) {
        this.onError = onError;
    }

    public String getMode() {
        if (null != this.mode) {
            return this.mode;
        }
        ValueBinding vb = getValueBinding("mode"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUrl() {
        if (null != this.url) {
            return this.url;
        }
        ValueBinding vb = getValueBinding("url"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slots 1 to 9 the local fields; restoreState reads
        // the same indices, so a new property needs a larger array and the same index in both
        // methods.
        Object[] values = new Object[10];
        values[0] = super.saveState(context);
        values[1] = tokens;
        values[2] = frequency;
        values[3] = dojoStoreType;
        values[4] = minChars;
        values[5] = onStart;
        values[6] = onComplete;
        values[7] = onError;
        values[8] = mode;
        values[9] = url;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.tokens = (String) values[1];
        // A restored null means the property was never set locally, so the getter falls back to
        // the binding again.
        this.frequency = (Integer) values[2];
        this.dojoStoreType = (String) values[3];
        this.minChars = (Integer) values[4];
        this.onStart = (String) values[5];
        this.onComplete = (String) values[6];
        this.onError = (String) values[7];
        this.mode = (String) values[8];
        this.url = (String) values[9];
    }
}
