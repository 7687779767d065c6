/*
 * Carries the attributes of a label component and sets RENDERER_TYPE as its renderer. The
 * attributes are the name of its target control in "for", a readonly flag, text and accessibility
 * attributes, client event handler scripts and styling. Every getter resolves its property in the
 * same order: first the locally set field, then the value binding named after the property, then a
 * default of null, or false for readonly. saveState packs the nineteen local fields after the
 * superclass state into a twenty-slot array, and restoreState unpacks them by the same indexes.
 * Adding a property therefore means changing both methods and the array size together.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIOutputEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Label of a page, bound to the control named by "for".
 * Each property is either set directly or taken from its value binding.
 */
public class XspOutputLabel extends UIOutputEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.OutputLabel";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Label";

    /**
     * The trailing underscore is needed because for is a Java keyword; the binding name and the
     * accessors still use "for".
     */
    private String for_;
    /**
     * This field is a Boolean rather than a boolean so that null can mean unset, which lets
     * isReadonly fall through to the binding.
     */
    private Boolean readonly;
    private String dir;
    private String lang;
    private String title;
    private String role;
    private String accesskey;
    private String onclick;
    private String ondblclick;
    private String onkeydown;
    private String onkeypress;
    private String onkeyup;
    private String onmousedown;
    private String onmousemove;
    private String onmouseout;
    private String onmouseover;
    private String onmouseup;
    private String style;
    private String styleClass;

    public XspOutputLabel() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    public String getFor() {
        // The getter returns the raw string from the page or the binding; it does not look up the
        // control that the string names.
        if (null != this.for_) {
            return this.for_;
        }
        ValueBinding vb = getValueBinding("for"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setFor(String for_) {
        this.for_ = for_;
    }

    public boolean isReadonly() {
        // The local flag is unboxed whenever it has been set, even to false, so an explicit false
        // overrides a binding that evaluates to true.
        if (null != this.readonly) {
            return this.readonly;
        }
        ValueBinding vb = getValueBinding("readonly"); //$NON-NLS-1$
        if (vb != null) {
            // The binding result is cast to Boolean, so a binding that yields any other type
            // throws a ClassCastException here.
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            // A binding that evaluates to null is treated like a missing binding and gives false.
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    /**
     * This setter takes a primitive, so once it is called the field is never null again. From then
     * on the binding is ignored, unless restoreState brings back a null.
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public String getDir() {
        // A local value such as "rtl" wins; without one, the "dir" binding is evaluated on each
        // call, and the result is null when neither is present.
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
        // The lang binding is evaluated again on every call, and its value is not stored in the
        // field.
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
        // Setting a local title, even an empty string, stops the binding from being consulted,
        // because only null falls through.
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

    public String getAccesskey() {
        // Any string from the page or the binding is returned unchanged, and no length check is
        // made here.
        if (null != this.accesskey) {
            return this.accesskey;
        }
        ValueBinding vb = getValueBinding("accesskey"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public String getOnclick() {
        // Each event handler getter from onclick through onmouseup returns script text in the same
        // local-then-binding order, and none of them combines the two sources.
        if (null != this.onclick) {
            return this.onclick;
        }
        ValueBinding vb = getValueBinding("onclick"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getOndblclick() {
        if (null != this.ondblclick) {
            return this.ondblclick;
        }
        ValueBinding vb = getValueBinding("ondblclick"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOndblclick(String ondblclick) {
        this.ondblclick = ondblclick;
    }

    public String getOnkeydown() {
        if (null != this.onkeydown) {
            return this.onkeydown;
        }
        ValueBinding vb = getValueBinding("onkeydown"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnkeydown(String onkeydown) {
        this.onkeydown = onkeydown;
    }

    public String getOnkeypress() {
        if (null != this.onkeypress) {
            return this.onkeypress;
        }
        ValueBinding vb = getValueBinding("onkeypress"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnkeypress(String onkeypress) {
        this.onkeypress = onkeypress;
    }

    public String getOnkeyup() {
        if (null != this.onkeyup) {
            return this.onkeyup;
        }
        ValueBinding vb = getValueBinding("onkeyup"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnkeyup(String onkeyup) {
        this.onkeyup = onkeyup;
    }

    public String getOnmousedown() {
        if (null != this.onmousedown) {
            return this.onmousedown;
        }
        ValueBinding vb = getValueBinding("onmousedown"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnmousedown(String onmousedown) {
        this.onmousedown = onmousedown;
    }

    public String getOnmousemove() {
        if (null != this.onmousemove) {
            return this.onmousemove;
        }
        ValueBinding vb = getValueBinding("onmousemove"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnmousemove(String onmousemove) {
        this.onmousemove = onmousemove;
    }

    public String getOnmouseout() {
        if (null != this.onmouseout) {
            return this.onmouseout;
        }
        ValueBinding vb = getValueBinding("onmouseout"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnmouseout(String onmouseout) {
        this.onmouseout = onmouseout;
    }

    public String getOnmouseover() {
        if (null != this.onmouseover) {
            return this.onmouseover;
        }
        ValueBinding vb = getValueBinding("onmouseover"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnmouseover(String onmouseover) {
        this.onmouseover = onmouseover;
    }

    public String getOnmouseup() {
        if (null != this.onmouseup) {
            return this.onmouseup;
        }
        ValueBinding vb = getValueBinding("onmouseup"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnmouseup(String onmouseup) {
        this.onmouseup = onmouseup;
    }

    public String getStyle() {
        // Style and styleClass are resolved separately, so one may come from a binding while the
        // other is set locally.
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

    @Override
    public Object saveState(FacesContext context) {
        // The twenty slots are: 0 for the superclass state, 1 for, 2 readonly, 3 dir, 4 lang, 5
        // title, 6 role, 7 accesskey, 8 to 17 the ten event handlers from onclick to onmouseup, 18
        // style and 19 styleClass.
        Object[] values = new Object[20];
        values[0] = super.saveState(context);
        values[1] = for_;
        // The Boolean object itself is stored, so an unset readonly is saved as null and stays
        // unset after restore.
        values[2] = readonly;
        values[3] = dir;
        values[4] = lang;
        values[5] = title;
        values[6] = role;
        values[7] = accesskey;
        values[8] = onclick;
        values[9] = ondblclick;
        values[10] = onkeydown;
        values[11] = onkeypress;
        values[12] = onkeyup;
        values[13] = onmousedown;
        values[14] = onmousemove;
        values[15] = onmouseout;
        values[16] = onmouseover;
        values[17] = onmouseup;
        values[18] = style;
        values[19] = styleClass;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // The superclass is restored first from slot 0. The fields then take the indexes that
        // saveState wrote, and a mismatch would put a value in the wrong field or fail a cast.
        super.restoreState(context, values[0]);
        this.for_ = (String) values[1];
        this.readonly = (Boolean) values[2];
        this.dir = (String) values[3];
        this.lang = (String) values[4];
        this.title = (String) values[5];
        this.role = (String) values[6];
        this.accesskey = (String) values[7];
        this.onclick = (String) values[8];
        this.ondblclick = (String) values[9];
        this.onkeydown = (String) values[10];
        this.onkeypress = (String) values[11];
        this.onkeyup = (String) values[12];
        this.onmousedown = (String) values[13];
        this.onmousemove = (String) values[14];
        this.onmouseout = (String) values[15];
        this.onmouseover = (String) values[16];
        this.onmouseup = (String) values[17];
        this.style = (String) values[18];
        this.styleClass = (String) values[19];
    }
}
