/*
 * Extends the data column component with three string attributes, role, style and styleClass, each
 * of which can be set directly or supplied by a value binding of the same name. Each getter
 * returns a locally set value first, then evaluates the binding against the current FacesContext,
 * and otherwise returns null. saveState packs the parent state and the three local values into a
 * four-slot array, and restoreState unpacks it in the same order, so the two methods must change
 * together.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIDataColumn;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class XspColumn extends UIDataColumn {


    public static final String COMPONENT_TYPE = "com.ibm.xsp.Column";


    public static final String RENDERER_TYPE = "com.ibm.xsp.Column";


    private String role;   // ValueBindingEnabled

    private String style;   // ValueBindingEnabled

    private String styleClass;   // ValueBindingEnabled


    public XspColumn() {
        super();
        setRendererType(RENDERER_TYPE);
    }


    /**
     * A non-null local value always wins over the binding, so setRole(null) reverts to the
     * binding. A binding that evaluates to something other than a String fails the cast.
     */
    public String getRole() {
        if(null != this.role) {
            return this.role;
        }
        ValueBinding _vb = this.getValueBinding("role");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getStyle() {
        if(null != this.style) {
            return this.style;
        }
        ValueBinding _vb = this.getValueBinding("style");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getStyleClass() {
        if(null != this.styleClass) {
            return this.styleClass;
        }
        ValueBinding _vb = this.getValueBinding("styleClass");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    @Override
    public void restoreState(FacesContext context, Object parentState) {
        Object[] values = (Object[]) parentState;
        super.restoreState(context, values[0]);
        this.role = (String) values[1];
        this.style = (String) values[2];
        this.styleClass = (String) values[3];
    }


    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the parent's state, and slots 1 to 3 must match the indexes read in
        // restoreState.
        Object[] parentState = new Object[4];
        parentState[0] = super.saveState(context);
        parentState[1] = this.role;
        parentState[2] = this.style;
        parentState[3] = this.styleClass;
        return parentState;
    }


    public void setRole(String code) {
        this.role = code;
    }


    public void setStyle(String code) {
        this.style = code;
    }


    public void setStyleClass(String code) {
        this.styleClass = code;
    }
}
