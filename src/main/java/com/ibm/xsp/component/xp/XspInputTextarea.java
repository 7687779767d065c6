/*
 * Multi-line text input that keeps twenty-five local properties: flags, column and row counts,
 * language and direction, style settings, access and tab settings and fourteen event scripts. The
 * constructor sets its renderer type. Every getter takes the local field when non-null, else
 * evaluates the value binding of the same name, else returns false, -1 or null depending on the
 * type. saveState and restoreState carry these fields with the superclass state through a
 * twenty-six-slot array in one fixed order.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIInputEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Multi-line text input of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspInputTextarea extends UIInputEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.InputTextarea";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Textarea";

    /**
     * Null in any field means no local value, and the getter then reads the binding. cols, rows
     * and disabled use wrapper types so that null is possible.
     */
    private String accesskey;
    private Integer cols;
    private String dir;
    private String role;
    private Boolean disabled;
    private String lang;
    private String onblur;
    private String onchange;
    private String onclick;
    private String ondblclick;
    private String onfocus;
    private String onkeydown;
    private String onkeypress;
    private String onkeyup;
    private String onmousedown;
    private String onmousemove;
    private String onmouseout;
    private String onmouseover;
    private String onmouseup;
    private String onselect;
    private Integer rows;
    private String style;
    private String styleClass;
    private String tabindex;
    private String title;

    /**
     * Executes after the superclass constructor, so this renderer type takes effect for every new
     * instance.
     */
    public XspInputTextarea() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    /**
     * Example: with no local value and an "accesskey" binding evaluating to "q", this returns "q".
     * Once setAccesskey is called with a non-null value, the binding is no longer evaluated.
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

    /**
     * Returns -1 when neither the field nor a non-null binding result is present. Example: no
     * local value and a "cols" binding giving 60 returns 60; with no binding it returns -1.
     */
    public int getCols() {
        if (null != this.cols) {
            return this.cols;
        }
        ValueBinding vb = getValueBinding("cols"); //$NON-NLS-1$
        if (vb != null) {
            // The bound value must be an Integer. Any other type makes this cast throw
            // ClassCastException.
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return -1;
    }

    /**
     * Even storing -1 makes the field non-null, so callers see the same -1 as "unset" while the
     * "cols" binding is ignored from then on.
     */
    public void setCols(int cols) {
        this.cols = cols;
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
     * Local field first, then the "disabled" binding, then false. Both a missing binding and a
     * binding yielding null give false.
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
     * Boxing fills the field, so the binding is ignored afterwards even when false is passed.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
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

    /**
     * The script text is returned as given; the class neither checks nor combines it with other
     * handlers.
     */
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

    public String getOnselect() {
        if (null != this.onselect) {
            return this.onselect;
        }
        ValueBinding vb = getValueBinding("onselect"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOnselect(String onselect) {
        this.onselect = onselect;
    }

    /**
     * Same rule as getCols. Example: after setRows(3) this returns 3 even if a "rows" binding
     * would give 10.
     */
    public int getRows() {
        if (null != this.rows) {
            return this.rows;
        }
        ValueBinding vb = getValueBinding("rows"); //$NON-NLS-1$
        if (vb != null) {
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return -1;
    }

    /**
     * A non-null rows field blocks the binding. Only restoreState with a null slot makes the
     * property unset again.
     */
    public void setRows(int rows) {
        this.rows = rows;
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
        // Slot 0 is the superclass state and slots 1 to 25 the fields, for example cols in 2,
        // disabled in 5 and rows in 21. Null fields are stored as null, so unset properties stay
        // unset after restore.
        Object[] values = new Object[26];
        values[0] = super.saveState(context);
        values[1] = accesskey;
        values[2] = cols;
        values[3] = dir;
        values[4] = role;
        values[5] = disabled;
        values[6] = lang;
        values[7] = onblur;
        values[8] = onchange;
        values[9] = onclick;
        values[10] = ondblclick;
        values[11] = onfocus;
        values[12] = onkeydown;
        values[13] = onkeypress;
        values[14] = onkeyup;
        values[15] = onmousedown;
        values[16] = onmousemove;
        values[17] = onmouseout;
        values[18] = onmouseover;
        values[19] = onmouseup;
        values[20] = onselect;
        values[21] = rows;
        values[22] = style;
        values[23] = styleClass;
        values[24] = tabindex;
        values[25] = title;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The state is taken to be the array from saveState. The superclass is restored from slot
        // 0 before the fields are read back from their matching indices.
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.accesskey = (String) values[1];
        // Slot 2 is cast back to Integer. A null there leaves cols unset, so getCols falls back to
        // the binding or -1.
        this.cols = (Integer) values[2];
        this.dir = (String) values[3];
        this.role = (String) values[4];
        this.disabled = (Boolean) values[5];
        this.lang = (String) values[6];
        this.onblur = (String) values[7];
        this.onchange = (String) values[8];
        this.onclick = (String) values[9];
        this.ondblclick = (String) values[10];
        this.onfocus = (String) values[11];
        this.onkeydown = (String) values[12];
        this.onkeypress = (String) values[13];
        this.onkeyup = (String) values[14];
        this.onmousedown = (String) values[15];
        this.onmousemove = (String) values[16];
        this.onmouseout = (String) values[17];
        this.onmouseover = (String) values[18];
        this.onmouseup = (String) values[19];
        this.onselect = (String) values[20];
        // rows comes from slot 21, the same index saveState used. Shifting either side would give
        // rows the wrong slot's value or a ClassCastException.
        this.rows = (Integer) values[21];
        this.style = (String) values[22];
        this.styleClass = (String) values[23];
        this.tabindex = (String) values[24];
        // Slot 25 is the last one. A new property needs a larger array in saveState and matching
        // indices in both methods.
        this.title = (String) values[25];
    }
}
