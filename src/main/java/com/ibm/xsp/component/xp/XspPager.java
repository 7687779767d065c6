/*
 * Holds the pager's settings in nullable fields, each paired with a getter and a setter. Each
 * getter first returns a value set through its setter. Failing that, it evaluates the value
 * binding registered under the property's name, and failing that it returns a default of -1, false
 * or null. The setters only fill the fields, so until a local value exists the binding is
 * evaluated again on every getter call. saveState and restoreState carry the fields across
 * requests in a positional Object array whose first slot belongs to the superclass, so both
 * methods must use the same order and length.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIPager;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Pager of a data component.
 * Each property is either set directly or taken from its value binding.
 */
public class XspPager extends UIPager {

    /**
     * Component type string; the same text is reused as the renderer type below.
     */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.Pager";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Pager";

    /**
     * The boxed types let null mean "not set locally", and that null is what sends each getter to
     * the value binding; a primitive int or boolean would always hold a value and hide the
     * binding.
     */
    private Integer pageCount;
    private Boolean alwaysCalculateLast;
    private String outerStyleClass;
    private String dir;
    private String lang;
    private String title;
    private String styleClass;
    private String panelPosition;
    private String style;
    private String role;
    private String ariaLabel;
    private Boolean partialRefresh;

    public XspPager() {
        super();
        // Done in the constructor so every new instance is rendered by the renderer registered
        // under RENDERER_TYPE unless a caller changes it later.
        setRendererType(RENDERER_TYPE);
    }

    public int getPageCount() {
        // A local value wins even when a binding exists: after setPageCount(5), a binding that
        // evaluates to 10 is ignored and 5 is returned.
        if (null != this.pageCount) {
            return this.pageCount;
        }
        ValueBinding vb = getValueBinding("pageCount"); //$NON-NLS-1$
        if (vb != null) {
            // The cast expects the binding to yield an Integer; any other type, such as a Long or
            // a String, ends in a ClassCastException here.
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        // Reached when there is no local value and either no binding or a binding that evaluates
        // to null.
        return -1;
    }

    public void setPageCount(int pageCount) {
        // Autoboxing always stores a non-null Integer, so from here on the binding is not read;
        // this setter offers no way back to the binding.
        this.pageCount = pageCount;
    }

    public boolean isAlwaysCalculateLast() {
        // Because the field is a Boolean, a local false is still non-null and overrides a binding
        // that evaluates to true.
        if (null != this.alwaysCalculateLast) {
            return this.alwaysCalculateLast;
        }
        ValueBinding vb = getValueBinding("alwaysCalculateLast"); //$NON-NLS-1$
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        // The same default applies whether the property is unbound or its binding yields null.
        return false;
    }

    public void setAlwaysCalculateLast(boolean alwaysCalculateLast) {
        this.alwaysCalculateLast = alwaysCalculateLast;
    }

    public String getOuterStyleClass() {
        // Unlike the numeric and boolean getters, the String getters pass the binding's result
        // straight through, null included, with no default of their own.
        if (null != this.outerStyleClass) {
            return this.outerStyleClass;
        }
        ValueBinding vb = getValueBinding("outerStyleClass"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOuterStyleClass(String outerStyleClass) {
        // Passing null clears the local value, so the next getOuterStyleClass call evaluates the
        // binding again.
        this.outerStyleClass = outerStyleClass;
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

    public String getPanelPosition() {
        if (null != this.panelPosition) {
            return this.panelPosition;
        }
        ValueBinding vb = getValueBinding("panelPosition"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setPanelPosition(String panelPosition) {
        this.panelPosition = panelPosition;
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

    public String getAriaLabel() {
        if (null != this.ariaLabel) {
            return this.ariaLabel;
        }
        ValueBinding vb = getValueBinding("ariaLabel"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setAriaLabel(String ariaLabel) {
        this.ariaLabel = ariaLabel;
    }

    public boolean isPartialRefresh() {
        if (null != this.partialRefresh) {
            return this.partialRefresh;
        }
        ValueBinding vb = getValueBinding("partialRefresh"); //$NON-NLS-1$
        // Same chain as isAlwaysCalculateLast: local value first, then a non-null binding result,
        // then false.
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    public void setPartialRefresh(boolean partialRefresh) {
        this.partialRefresh = partialRefresh;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slots 1 to 12 hold the twelve fields; a new
        // property needs a larger array and the same index here and in restoreState.
        Object[] values = new Object[13];
        values[0] = super.saveState(context);
        // Fields are stored as they are, so a field left null stays null after a restore and its
        // getter keeps falling back to the binding.
        values[1] = pageCount;
        values[2] = alwaysCalculateLast;
        values[3] = outerStyleClass;
        values[4] = dir;
        values[5] = lang;
        values[6] = title;
        values[7] = styleClass;
        values[8] = panelPosition;
        values[9] = style;
        values[10] = role;
        values[11] = ariaLabel;
        values[12] = partialRefresh;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The cast and the indexes expect the state produced by saveState above; an array with
        // fewer than 13 entries throws ArrayIndexOutOfBoundsException.
        Object[] values = (Object[]) state;
        // The superclass state is restored first, from slot 0, mirroring the order used in
        // saveState.
        super.restoreState(context, values[0]);
        this.pageCount = (Integer) values[1];
        this.alwaysCalculateLast = (Boolean) values[2];
        this.outerStyleClass = (String) values[3];
        this.dir = (String) values[4];
        this.lang = (String) values[5];
        this.title = (String) values[6];
        this.styleClass = (String) values[7];
        this.panelPosition = (String) values[8];
        this.style = (String) values[9];
        this.role = (String) values[10];
        this.ariaLabel = (String) values[11];
        this.partialRefresh = (Boolean) values[12];
    }
}
