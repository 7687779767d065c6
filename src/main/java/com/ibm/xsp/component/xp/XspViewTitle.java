package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIViewTitle;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Adds text, escaping and styling attributes to the view title. These follow the same rule: an
 * explicit value wins over a value binding with the same attribute name.
 */
public class XspViewTitle extends UIViewTitle {

    /**
     * * Gets the contentType attribute
     */
    public String getContentType() {
        if (this.contentType != null) {
            return this.contentType;
        }
        ValueBinding vb = getValueBinding("contentType"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * Returns the state of this component.
     */
    public Object saveState(FacesContext context) {
        // Index 0 holds the superclass state and indices 1 to 10 hold the fields. The order must
        // match restoreState exactly, and a new field needs an 12-slot array and matching edits in
        // both methods.
        Object[] values = new Object[11];
        values[0] = super.saveState(context);
        values[1] = contentType;
        values[2] = escape ? Boolean.TRUE : Boolean.FALSE;
        values[3] = escape_set ? Boolean.TRUE : Boolean.FALSE;
        values[4] = htmlFilter;
        values[5] = outerStyleClass;
        values[6] = panelPosition;
        values[7] = role;
        values[8] = style;
        values[9] = styleClass;
        values[10] = title;
        return ((Object) (values));
    }

    /**
     * * Gets the htmlFilter attribute
     */
    public String getHtmlFilter() {
        if (this.htmlFilter != null) {
            return this.htmlFilter;
        }
        ValueBinding vb = getValueBinding("htmlFilter"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the outerStyleClass attribute
     */
    public String getOuterStyleClass() {
        if (this.outerStyleClass != null) {
            return this.outerStyleClass;
        }
        ValueBinding vb = getValueBinding("outerStyleClass"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the panelPosition attribute
     */
    public String getPanelPosition() {
        if (this.panelPosition != null) {
            return this.panelPosition;
        }
        ValueBinding vb = getValueBinding("panelPosition"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the role attribute
     */
    public String getRole() {
        if (this.role != null) {
            return this.role;
        }
        ValueBinding vb = getValueBinding("role"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the style attribute
     */
    public String getStyle() {
        if (this.style != null) {
            return this.style;
        }
        ValueBinding vb = getValueBinding("style"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the styleClass attribute
     */
    public String getStyleClass() {
        if (this.styleClass != null) {
            return this.styleClass;
        }
        ValueBinding vb = getValueBinding("styleClass"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the title attribute
     */
    public String getTitle() {
        if (this.title != null) {
            return this.title;
        }
        ValueBinding vb = getValueBinding("title"); //$NON-NLS-1$
        if (vb != null)
            return (String) vb.getValue(getFacesContext());
        return null;
    }

    /**
     * * Gets the escape attribute
     */
    public boolean isEscape() {
        if (this.escape_set) {
            return this.escape;
        }
        ValueBinding vb = getValueBinding("escape"); //$NON-NLS-1$
        if (vb != null) {
            Object value = vb.getValue(getFacesContext());
            // A null binding result falls back to the default, so escaping stays on.
            if (value == null)
                return this.escape;
            return ((Boolean) value).booleanValue();
        }
        // This is reached only without an explicit value or a binding, so escaping is on by
        // default.
        return this.escape;
    }

    /**
     * Restores the state of this component.
     */
    public void restoreState(FacesContext context, Object state) {
        // Expects the 11-element array from saveState. The Boolean slots at indices 2 and 3 are
        // unboxed, so they must be non-null.
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        contentType = (java.lang.String) values[1];
        escape = ((Boolean) values[2]).booleanValue();
        escape_set = ((Boolean) values[3]).booleanValue();
        htmlFilter = (java.lang.String) values[4];
        outerStyleClass = (java.lang.String) values[5];
        panelPosition = (java.lang.String) values[6];
        role = (java.lang.String) values[7];
        style = (java.lang.String) values[8];
        styleClass = (java.lang.String) values[9];
        title = (java.lang.String) values[10];
    }

    /**
     * * Sets the contentType attribute
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * * Sets the escape attribute
     */
    public void setEscape(boolean value) {
        // Marks escape as explicit so that the binding is bypassed from now on, which also lets an
        // explicit false be kept distinct from the default.
        this.escape = value;
        this.escape_set = true;
    }

    /**
     * * Sets the htmlFilter attribute
     */
    public void setHtmlFilter(String value) {
        this.htmlFilter = value;
    }

    /**
     * * Sets the outerStyleClass attribute
     */
    public void setOuterStyleClass(String value) {
        this.outerStyleClass = value;
    }

    /**
     * * Sets the panelPosition attribute
     */
    public void setPanelPosition(String value) {
        this.panelPosition = value;
    }

    /**
     * * Sets the role attribute
     */
    public void setRole(String value) {
        this.role = value;
    }

    /**
     * * Sets the style attribute
     */
    public void setStyle(String value) {
        this.style = value;
    }

    /**
     * * Sets the styleClass attribute
     */
    public void setStyleClass(String value) {
        this.styleClass = value;
    }

    /**
     * * Sets the title attribute
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * The component identifier for this component. This value must be the same
     * as the component identifier that the component class needs to register
     * with faces for this component class.
     */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.ViewTitle"; //$NON-NLS-1$

    /**
     * The renderer type for this component. This value must be the same as the
     * renderer type that the renderer needs to register with faces for this
     * component class.
     */
    public static final String RENDERER_TYPE = "com.ibm.xsp.Text"; //$NON-NLS-1$

    private String contentType;

    private boolean escape = true;

    private boolean escape_set = false;

    private String htmlFilter;

    private String outerStyleClass;

    private String panelPosition;

    private String role;

    private String style;

    private String styleClass;

    private String title;

    public XspViewTitle() {
        setRendererType(RENDERER_TYPE);
    }
}
