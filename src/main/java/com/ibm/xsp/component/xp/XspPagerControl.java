/*
 * Holds the settings of one pager control in twelve nullable String fields. Each getter returns
 * the locally set value if it is non-null. Otherwise it returns the current result of the value
 * binding of the same name, which may itself be null, and otherwise null. saveState packs the
 * superclass state and the twelve fields into a thirteen-slot array in a fixed order, and
 * restoreState reads them back by the same indexes.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIPagerControl;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * One control (first, previous, group ...) of a pager.
 * Each property is either set directly or taken from its value binding.
 */
public class XspPagerControl extends UIPagerControl {

    /**
     * Component type identifier, equal in text to RENDERER_TYPE.
     */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.PagerControl";

    public static final String RENDERER_TYPE = "com.ibm.xsp.PagerControl";

    /**
     * Every field is a String, so null is the only "unset" marker, and no getter in this class
     * supplies any default other than null.
     */
    private String alt;
    private String styleClass;
    private String image;
    private String currentStyleClass;
    private String style;
    private String dir;
    private String lang;
    private String title;
    private String role;
    private String firstStyleClass;
    private String lastStyleClass;
    private String tabindex;

    public XspPagerControl() {
        super();
        // Gives each new instance the renderer registered under RENDERER_TYPE.
        setRendererType(RENDERER_TYPE);
    }

    public String getAlt() {
        // Any non-null local value short-circuits the lookup; an empty string counts as set, so it
        // also hides the binding.
        if (null != this.alt) {
            return this.alt;
        }
        // The name passed to getValueBinding must match the name the binding was registered under;
        // a mismatch finds no binding, and the getter quietly returns null.
        ValueBinding vb = getValueBinding("alt"); //$NON-NLS-1$
        if (vb != null) {
            // The binding is evaluated against the current FacesContext on each call, so its
            // result can differ between calls; a result that is not a String causes a
            // ClassCastException.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setAlt(String alt) {
        // Setting null removes the local value and lets the binding take effect again.
        this.alt = alt;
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

    public String getImage() {
        if (null != this.image) {
            return this.image;
        }
        ValueBinding vb = getValueBinding("image"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Resolved exactly like the other String properties; the getter does not decide whether the
     * control is the current one, it only supplies the value.
     */
    public String getCurrentStyleClass() {
        if (null != this.currentStyleClass) {
            return this.currentStyleClass;
        }
        ValueBinding vb = getValueBinding("currentStyleClass"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCurrentStyleClass(String currentStyleClass) {
        this.currentStyleClass = currentStyleClass;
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
        this.role = role;
    }

    public String getFirstStyleClass() {
        if (null != this.firstStyleClass) {
            return this.firstStyleClass;
        }
        ValueBinding vb = getValueBinding("firstStyleClass"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setFirstStyleClass(String firstStyleClass) {
        this.firstStyleClass = firstStyleClass;
    }

    public String getLastStyleClass() {
        if (null != this.lastStyleClass) {
            return this.lastStyleClass;
        }
        ValueBinding vb = getValueBinding("lastStyleClass"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setLastStyleClass(String lastStyleClass) {
        this.lastStyleClass = lastStyleClass;
    }

    /**
     * tabindex is kept as text, so no numeric check or conversion happens here; whatever string is
     * set or bound is returned unchanged.
     */
    public String getTabindex() {
        if (null != this.tabindex) {
            return this.tabindex;
        }
        ValueBinding vb = getValueBinding("tabindex"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setTabindex(String tabindex) {
        this.tabindex = tabindex;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Thirteen slots: the superclass state followed by the twelve fields in declaration order.
        Object[] values = new Object[13];
        values[0] = super.saveState(context);
        values[1] = alt;
        values[2] = styleClass;
        values[3] = image;
        values[4] = currentStyleClass;
        values[5] = style;
        values[6] = dir;
        values[7] = lang;
        values[8] = title;
        values[9] = role;
        values[10] = firstStyleClass;
        values[11] = lastStyleClass;
        values[12] = tabindex;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // Restored before the fields, matching slot 0 in saveState.
        super.restoreState(context, values[0]);
        // The mapping from index to field must stay the same as in saveState; because every field
        // is a String, swapping two indexes would raise no cast error but would swap the two
        // properties after a save and restore.
        this.alt = (String) values[1];
        this.styleClass = (String) values[2];
        this.image = (String) values[3];
        this.currentStyleClass = (String) values[4];
        this.style = (String) values[5];
        this.dir = (String) values[6];
        this.lang = (String) values[7];
        this.title = (String) values[8];
        this.role = (String) values[9];
        this.firstStyleClass = (String) values[10];
        this.lastStyleClass = (String) values[11];
        this.tabindex = (String) values[12];
    }
}
