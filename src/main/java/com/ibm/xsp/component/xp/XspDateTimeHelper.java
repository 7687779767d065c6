/*
 * Adds four string attributes to the date-time helper component: dojoUsage and three time
 * settings. Each is taken from a value set locally, or else from a value binding of the same name,
 * and is null when neither exists. State is saved as a five-slot array with the parent state
 * first, and is restored from the same indexes.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIDateTimeHelper;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class XspDateTimeHelper extends UIDateTimeHelper {


    public static final String COMPONENT_TYPE = "com.ibm.xsp.DateTimeHelper";


    public static final String RENDERER_TYPE = "com.ibm.xsp.DateTimeHelper";


    private String dojoUsage;   // ValueBindingEnabled

    private String timeClickableIncrement;   // ValueBindingEnabled

    private String timeVisibleIncrement;   // ValueBindingEnabled

    private String timeVisibleRange;   // ValueBindingEnabled


    public XspDateTimeHelper() {
        super();
        setRendererType(RENDERER_TYPE);
    }


    public String getDojoUsage() {
        if(null != this.dojoUsage) {
            return this.dojoUsage;
        }
        ValueBinding _vb = this.getValueBinding("dojoUsage");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * The increment is kept and returned as a String. Nothing here parses it or checks its format,
     * so a bound value must evaluate to a String or the cast fails.
     */
    public String getTimeClickableIncrement() {
        if(null != this.timeClickableIncrement) {
            return this.timeClickableIncrement;
        }
        ValueBinding _vb = this.getValueBinding("timeClickableIncrement");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * Independent of timeClickableIncrement; no relation between the two values is enforced.
     */
    public String getTimeVisibleIncrement() {
        if(null != this.timeVisibleIncrement) {
            return this.timeVisibleIncrement;
        }
        ValueBinding _vb = this.getValueBinding("timeVisibleIncrement");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * Uses the same lookup: a non-null local value shadows the binding until it is set back to
     * null.
     */
    public String getTimeVisibleRange() {
        if(null != this.timeVisibleRange) {
            return this.timeVisibleRange;
        }
        ValueBinding _vb = this.getValueBinding("timeVisibleRange");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    @Override
    public void restoreState(FacesContext context, Object parentState) {
        // Expects the five-element array produced by saveState; a shorter array would throw
        // ArrayIndexOutOfBoundsException.
        Object[] values = (Object[]) parentState;
        super.restoreState(context, values[0]);
        this.dojoUsage = (String) values[1];
        this.timeClickableIncrement = (String) values[2];
        this.timeVisibleIncrement = (String) values[3];
        this.timeVisibleRange = (String) values[4];
    }


    @Override
    public Object saveState(FacesContext context) {
        // After the parent at slot 0, the order is dojoUsage, clickable increment, visible
        // increment, then visible range.
        Object[] parentState = new Object[5];
        parentState[0] = super.saveState(context);
        parentState[1] = this.dojoUsage;
        parentState[2] = this.timeClickableIncrement;
        parentState[3] = this.timeVisibleIncrement;
        parentState[4] = this.timeVisibleRange;
        return parentState;
    }


    public void setDojoUsage(String code) {
        this.dojoUsage = code;
    }


    public void setTimeClickableIncrement(String code) {
        this.timeClickableIncrement = code;
    }


    public void setTimeVisibleIncrement(String code) {
        this.timeVisibleIncrement = code;
    }


    public void setTimeVisibleRange(String code) {
        this.timeVisibleRange = code;
    }
}
