/*
 * Holds the extra text properties of a radio button group and keeps them across requests. Each
 * getter uses the field set on this instance when it is non-null. Otherwise it uses the value
 * binding named after the property, evaluated against the current FacesContext, and otherwise it
 * returns null. The state array puts the superclass state first and then the eight fields in the
 * order saveState writes them, and restoreState must read them in that same order.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UISelectOneRadio;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Radio button group of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspSelectOneRadio extends UISelectOneRadio {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.SelectOneRadio";

    public static final String RENDERER_TYPE = "com.ibm.xsp.RadioGroup";

    /**
     * Each field is null until a setter or restoreState fills it, and while it is null the getter
     * defers to the binding.
     */
    private String accesskey;
    private String dir;
    private String lang;
    private String role;
    private String style;
    private String styleClass;
    private String title;
    private String legend;

    public XspSelectOneRadio() {
        super();
        // Pairs every new instance with the radio group renderer type declared above.
        setRendererType(RENDERER_TYPE);
    }

    public String getAccesskey() {
        // A locally set value takes precedence over a binding for the same property.
        if (null != this.accesskey) {
            return this.accesskey;
        }
        ValueBinding vb = getValueBinding("accesskey"); //$NON-NLS-1$
        if (vb != null) {
            // The binding is evaluated on every call against the context current at that moment. A
            // non-String result makes the cast throw ClassCastException.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public String getDir() {
        if (null != this.dir) {
            return this.dir;
        }
        ValueBinding vb = getValueBinding("dir"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getLang() {
        if (null != this.lang) {
            return this.lang;
        }
        ValueBinding vb = getValueBinding("lang"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRole() {
        if (null != this.role) {
            return this.role;
        }
        ValueBinding vb = getValueBinding("role"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setRole(String role) {
        // Setting null removes the local override, so getRole goes back to the role binding, if
        // one exists.
        this.role = role;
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

    public String getLegend() {
        // legend follows the same lookup as the other properties: the local value first, then the
        // binding named legend.
        if (null != this.legend) {
            return this.legend;
        }
        ValueBinding vb = getValueBinding("legend"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setLegend(String legend) {
        this.legend = legend;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Nine slots: the superclass state and then eight fields. legend is last here, in slot 8,
        // whereas XspSelectManyCheckbox stores it in slot 5, so the layout belongs to each class
        // alone.
        Object[] values = new Object[9];
        values[0] = super.saveState(context);
        values[1] = accesskey;
        values[2] = dir;
        values[3] = lang;
        values[4] = role;
        values[5] = style;
        values[6] = styleClass;
        values[7] = title;
        values[8] = legend;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // The superclass must be restored from slot 0 before the fields. Each later index must
        // match the one saveState used, for example legend from slot 8.
        super.restoreState(context, values[0]);
        this.accesskey = (String) values[1];
        this.dir = (String) values[2];
        this.lang = (String) values[3];
        this.role = (String) values[4];
        this.style = (String) values[5];
        this.styleClass = (String) values[6];
        this.title = (String) values[7];
        this.legend = (String) values[8];
    }
}
