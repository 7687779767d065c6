/*
 * Holds the style, style class and title of a line-break component and sets RENDERER_TYPE as its
 * renderer. Each getter first returns the value set on the component. If there is none, it
 * evaluates the value binding registered under the property's name, and it gives null when neither
 * exists. saveState and restoreState keep the three local fields in one array together with the
 * superclass state, and both methods must use the same slot order.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIComponentTag;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * HTML line break of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspLineBreak extends UIComponentTag {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.LineBreak";

    public static final String RENDERER_TYPE = "com.ibm.xsp.HtmlLineBreak";

    private String style;
    private String styleClass;
    private String title;

    public XspLineBreak() {
        super();
        // The renderer type is set in the constructor, so each new instance starts with
        // RENDERER_TYPE.
        setRendererType(RENDERER_TYPE);
    }

    public String getStyle() {
        // A non-null local value hides any binding, and setting the local value back to null makes
        // the binding visible again.
        if (null != this.style) {
            return this.style;
        }
        ValueBinding vb = getValueBinding("style"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyleClass() {
        if (null != this.styleClass) {
            return this.styleClass;
        }
        ValueBinding vb = getValueBinding("styleClass"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getTitle() {
        if (null != this.title) {
            return this.title;
        }
        ValueBinding vb = getValueBinding("title"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Object saveState(FacesContext context) {
        Object[] values = new Object[4];
        // Slot 0 holds the superclass state; slots 1 to 3 must match the order that restoreState
        // reads them back in.
        values[0] = super.saveState(context);
        values[1] = style;
        values[2] = styleClass;
        values[3] = title;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.style = (String) values[1];
        this.styleClass = (String) values[2];
        this.title = (String) values[3];
    }
}
