/*
 * Rich-text input that keeps eighteen local properties: disabled and readonly flags, role,
 * direction, title, access and tab settings, a conversion warning text, style settings and seven
 * event scripts. The constructor fixes the renderer type. Every getter resolves its property the
 * same way: the local field if non-null, else the value binding of that name evaluated now, else
 * false for the two flags and null for the strings. saveState and restoreState keep the local
 * fields across requests in a fixed nineteen-slot array headed by the superclass state.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIInputRichText;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Rich-text input of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspInputRichText extends UIInputRichText {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.InputRichText";

    public static final String RENDERER_TYPE = "com.ibm.xsp.InputRichText";

    /**
     * Every field is a wrapper or a String, so null stands for "not set locally" and the getter
     * then falls through to the binding. Only disabled and readonly are Booleans.
     */
    private Boolean disabled;
    private String role;
    private String accesskey;
    private String tabindex;
    private String htmlConversionWarning;
    private String onclick;
    private String onfocus;
    private String onblur;
    private String onkeydown;
    private String onkeypress;
    private String onkeyup;
    private String onchange;
    private String outerStyleClass;
    private String style;
    private String styleClass;
    private Boolean readonly;
    private String title;
    private String dir;

    /**
     * super() runs first, so the renderer type set here replaces any renderer type the superclass
     * constructor may have set.
     */
    public XspInputRichText() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    /**
     * Resolution order is local field, then binding, then false. For example, with no local value
     * and a "disabled" binding that evaluates to null, the method returns false. If the binding
     * evaluates to true, it returns true.
     */
    public boolean isDisabled() {
        if (null != this.disabled) {
            return this.disabled;
        }
        ValueBinding vb = getValueBinding("disabled"); //$NON-NLS-1$
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    /**
     * The primitive argument is boxed into the field, which then hides the binding. These setters
     * cannot put the field back to null; only restoreState with a null slot can.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * The binding result is cast to String and returned as is. So null comes back both when
     * nothing is set and when the binding itself yields null.
     */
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

    /**
     * Example: with no local value and an "accesskey" binding that evaluates to "k", this returns
     * "k". After setAccesskey("s") it returns "s" without evaluating the binding.
     */
    public String getAccesskey() {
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

    /**
     * Resolved like the other string properties. The warning text is returned as whatever String
     * the field or binding holds, with no default.
     */
    public String getHtmlConversionWarning() {
        if (null != this.htmlConversionWarning) {
            return this.htmlConversionWarning;
        }
        ValueBinding vb = getValueBinding("htmlConversionWarning"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setHtmlConversionWarning(String htmlConversionWarning) {
        this.htmlConversionWarning = htmlConversionWarning;
    }

    public String getOnclick() {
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

    public String getOnfocus() {
        if (null != this.onfocus) {
            return this.onfocus;
        }
        ValueBinding vb = getValueBinding("onfocus"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnfocus(String onfocus) {
        this.onfocus = onfocus;
    }

    public String getOnblur() {
        if (null != this.onblur) {
            return this.onblur;
        }
        ValueBinding vb = getValueBinding("onblur"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnblur(String onblur) {
        this.onblur = onblur;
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

    public String getOnchange() {
        if (null != this.onchange) {
            return this.onchange;
        }
        ValueBinding vb = getValueBinding("onchange"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnchange(String onchange) {
        this.onchange = onchange;
    }

    /**
     * Kept apart from styleClass, and each is resolved on its own, so setting one never supplies a
     * value for the other.
     */
    public String getOuterStyleClass() {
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
        this.outerStyleClass = outerStyleClass;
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
     * Resolved separately from isDisabled, so both can be true at once. A "readonly" binding that
     * yields null gives false.
     */
    public boolean isReadonly() {
        if (null != this.readonly) {
            return this.readonly;
        }
        ValueBinding vb = getValueBinding("readonly"); //$NON-NLS-1$
        if (vb != null) {
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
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

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 is the superclass state and slots 1 to 18 are the eighteen fields in a fixed
        // order; readonly, for example, sits in slot 16. Null fields are stored as null, so an
        // unset property stays unset after restore.
        Object[] values = new Object[19];
        values[0] = super.saveState(context);
        values[1] = disabled;
        values[2] = role;
        values[3] = accesskey;
        values[4] = tabindex;
        values[5] = htmlConversionWarning;
        values[6] = onclick;
        values[7] = onfocus;
        values[8] = onblur;
        values[9] = onkeydown;
        values[10] = onkeypress;
        values[11] = onkeyup;
        values[12] = onchange;
        values[13] = outerStyleClass;
        values[14] = style;
        values[15] = styleClass;
        values[16] = readonly;
        values[17] = title;
        values[18] = dir;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The state must be the array built by saveState. Slot 0 goes back to the superclass
        // first, and then each field is read from the slot saveState wrote it to.
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.disabled = (Boolean) values[1];
        this.role = (String) values[2];
        this.accesskey = (String) values[3];
        this.tabindex = (String) values[4];
        this.htmlConversionWarning = (String) values[5];
        this.onclick = (String) values[6];
        this.onfocus = (String) values[7];
        this.onblur = (String) values[8];
        this.onkeydown = (String) values[9];
        this.onkeypress = (String) values[10];
        this.onkeyup = (String) values[11];
        this.onchange = (String) values[12];
        this.outerStyleClass = (String) values[13];
        this.style = (String) values[14];
        this.styleClass = (String) values[15];
        // Slot 16 is cast back to Boolean. A null here leaves readonly unset, so isReadonly
        // consults the binding again.
        this.readonly = (Boolean) values[16];
        this.title = (String) values[17];
        // Slot 18 is the last one. Adding a property means growing the array in saveState and
        // adding matching lines in both methods at the same index.
        this.dir = (String) values[18];
    }
}
