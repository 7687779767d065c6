/*
 * A table column that adds header and footer style classes to the standard faces column and
 * reports fixed theme and component families. Each class property is read from a locally set value
 * first, then from a value binding of the same name. Both local values cross requests through
 * saveState and restoreState, which must use the same slot order.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.stylekit.ThemeControl;

import javax.faces.component.NamingContainer;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class UIColumnEx extends UIColumn implements NamingContainer, FacesParentReliantComponent, ThemeControl {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIColumnEx";
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.Column";

    // Properties
    private String footerClass;
    private String headerClass;
    
	/*
	 * Functionnal reliant components 
	 */
	public void changedParent(FacesContext context, UIComponent oldParent, UIComponent newParent) {
	    // Nothing to do here
	}
    
	/*
	 * (non-Javadoc)
	 * @see com.ibm.xsp.stylekit.ThemeControl#getStyleKitFamily()
	 */
	public String getStyleKitFamily() {
		// A fixed theme family key; every column of this class reports it, whatever its content.
		return "Column";
	}

    /*
     * (non-Javadoc)
     * @see javax.faces.component.UIComponent#getFamily()
     */
    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    /*
     * (non-Javadoc)
     * @see javax.faces.component.UIComponentBase#saveState(javax.faces.context.FacesContext)
     */
    @Override
    public Object saveState(FacesContext context) {
        // restoreState reads the slots in this same order, so a new property must go at the same
        // index in both methods.
        Object[] values = new Object[4];
        int i = 0;
        values[i++] = super.saveState(context);
        values[i++] = footerClass;
        values[i++] = headerClass;
        return values;
    }

    /*
     * (non-Javadoc)
     * @see javax.faces.component.UIComponentBase#restoreState(javax.faces.context.FacesContext, java.lang.Object)
     */
    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        int i = 0;
        super.restoreState(context, values[i++]);
        footerClass = (String)values[i++];
        headerClass = (String)values[i++];
    }

    /**
     * A value set through setFooterClass wins over a binding; with neither, the result is null and
     * the column has no footer class.
     */
    public String getFooterClass() {
        if(null != footerClass) {
            return footerClass;
        }
        ValueBinding vb = getValueBinding("footerClass");
        if(null != vb) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setFooterClass(String footerClass) {
        this.footerClass = footerClass;
    }

    /**
     * Same lookup order as the footer class: local value, then the headerClass binding evaluated
     * on each call, then null.
     */
    public String getHeaderClass() {
        if(null != headerClass) {
            return headerClass;
        }
        ValueBinding vb = getValueBinding("headerClass");
        if(null != vb) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setHeaderClass(String headerClass) {
        this.headerClass = headerClass;
    }
    
 }
