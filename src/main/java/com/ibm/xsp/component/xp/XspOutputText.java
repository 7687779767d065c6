/*
 * Output-text component whose style, style class, escape flag, content type and blank-prevention
 * flag each resolve in the same order: the locally set value first, then a value binding of the
 * same property name, then a default. The constructor fixes the renderer type. saveState and
 * restoreState carry only the local values, so bound properties are evaluated again on each read.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIOutputText;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Text output of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspOutputText extends UIOutputText {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.OutputText";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Text";

    /**
     * A null field means "not set locally", and the getter then falls back to the binding. Escape
     * and preventBlank are Boolean wrappers for this reason, because a primitive could not tell
     * "unset" apart from false.
     */
    private String style;
    private String styleClass;
    private Boolean escape;
    private String contentType;
    private Boolean preventBlank;

    public XspOutputText() {
        super();
        // Without this call the component would keep the superclass's renderer type rather than
        // the text renderer.
        setRendererType(RENDERER_TYPE);
    }

    public String getStyle() {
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

    /**
     * Defaults to true when there is no local value and no non-null bound value. For example, a
     * binding that evaluates to null still yields true.
     */
    public boolean isEscape() {
        if (null != this.escape) {
            return this.escape;
        }
        ValueBinding vb = getValueBinding("escape"); //$NON-NLS-1$
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return true;
    }

    public void setEscape(boolean escape) {
        this.escape = escape;
    }

    public String getContentType() {
        if (null != this.contentType) {
            return this.contentType;
        }
        ValueBinding vb = getValueBinding("contentType"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Uses the same lookup as isEscape, but the default is false.
     */
    public boolean isPreventBlank() {
        if (null != this.preventBlank) {
            return this.preventBlank;
        }
        ValueBinding vb = getValueBinding("preventBlank"); //$NON-NLS-1$
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    public void setPreventBlank(boolean preventBlank) {
        this.preventBlank = preventBlank;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state. Slots 1 to 5 must stay in the order that restoreState
        // reads them.
        Object[] values = new Object[6];
        values[0] = super.saveState(context);
        values[1] = style;
        values[2] = styleClass;
        values[3] = escape;
        values[4] = contentType;
        values[5] = preventBlank;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // Expects the array layout written by saveState. A restored null field makes its getter
        // fall back to the binding again.
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.style = (String) values[1];
        this.styleClass = (String) values[2];
        this.escape = (Boolean) values[3];
        this.contentType = (String) values[4];
        this.preventBlank = (Boolean) values[5];
    }
}
