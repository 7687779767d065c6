/*
 * Keeps twenty-three attributes for an upload component (twenty-one strings, a disabled flag and a
 * size) and resolves each through its getter. The getter returns the local field when it is
 * non-null, otherwise the same-named value binding evaluated against the current FacesContext,
 * otherwise a default of null, false or -1. Setters only write the local field, which from then on
 * takes precedence over any binding. Across requests the fields travel with the superclass state
 * in a 24-slot array that saveState builds and restoreState reads back in the same index order.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIFileuploadEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * File upload of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspFileUpload extends UIFileuploadEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.FileUpload";

    public static final String RENDERER_TYPE = "com.ibm.xsp.FileUpload";

    /**
     * Null means "not set locally", and only a null field lets a getter consult its binding.
     * disabled and size use wrapper types so that null can be told apart from an explicit false or
     * 0.
     */
    private String styleClass;
    private String dir;
    private String role;
    private String accesskey;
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
    private Boolean disabled;
    private String style;
    private String tabindex;
    private String title;
    private Integer size;

    public XspFileUpload() {
        super();
        // Sets the renderer type at construction, so the renderer registered under this type
        // string draws the component unless the type is changed later.
        setRendererType(RENDERER_TYPE);
    }

    /**
     * Precedence is the local field, then the "styleClass" binding, then null. The binding is
     * evaluated again on every call, so repeated calls in one request can return different values
     * if the expression's inputs change. An empty string stored locally counts as set and hides
     * the binding.
     */
    public String getStyleClass() {
        if (null != this.styleClass) {
            return this.styleClass;
        }
        ValueBinding vb = getValueBinding("styleClass"); //$NON-NLS-1$
        if (vb != null) {
            // A binding that yields a non-String value throws ClassCastException here; it is not
            // converted.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    /**
     * Passing null clears the local value and hands control back to the binding.
     */
    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getDir() {
        if (null != this.dir) {
            return this.dir;
        }
        // The key must equal the attribute name the binding was registered under; if the key does
        // not match, the lookup finds no binding and the getter returns null.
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
     * Returned without validation; any string passes through, whatever its length.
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
     * This getter and the following on* getters use the same three-step lookup, each with its own
     * binding key. Renaming a property therefore means changing the field, the key string and both
     * state slots together.
     */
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
     * Unlike the String getters, this one never returns null. A null field combined with a missing
     * binding, or with a binding that evaluates to null, gives false. Example: with the field null
     * and the binding evaluating to Boolean.TRUE the result is true; if the same binding evaluates
     * to null the result is false.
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
     * The primitive argument is boxed, so after any call, even setDisabled(false), the field is
     * non-null and the binding is no longer consulted. This setter cannot clear it again.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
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

    /**
     * Kept as text; no numeric parsing or range check happens here.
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

    /**
     * Returns -1 when nothing supplies a size, that is, when the field is null and there is no
     * binding or the binding evaluates to null. The binding must yield an Integer; a Long or
     * String value throws ClassCastException. Example: after setSize(0), 0 is returned even if a
     * binding exists.
     */
    public int getSize() {
        if (null != this.size) {
            return this.size;
        }
        ValueBinding vb = getValueBinding("size"); //$NON-NLS-1$
        if (vb != null) {
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return -1;
    }

    /**
     * As with setDisabled, boxing makes the local value permanent. A -1 passed here is stored and
     * returned as is, so it cannot be told apart from the unset default.
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slots 1 to 23 hold the local fields. The array
        // length and every index must agree with restoreState, so adding a property means growing
        // the array and appending a slot in both methods.
        Object[] values = new Object[24];
        values[0] = super.saveState(context);
        values[1] = styleClass;
        values[2] = dir;
        values[3] = role;
        values[4] = accesskey;
        values[5] = onblur;
        values[6] = onchange;
        values[7] = onclick;
        values[8] = ondblclick;
        values[9] = onfocus;
        values[10] = onkeydown;
        values[11] = onkeypress;
        values[12] = onkeyup;
        values[13] = onmousedown;
        values[14] = onmousemove;
        values[15] = onmouseout;
        values[16] = onmouseover;
        values[17] = onmouseup;
        values[18] = onselect;
        // Saved as the wrapper, so a null field stays null after restore and the binding keeps
        // precedence.
        values[19] = disabled;
        values[20] = style;
        values[21] = tabindex;
        values[22] = title;
        // Index 23 is the last slot, which sets the array length at 24.
        values[23] = size;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // Expects the array built by saveState; state with another layout fails the cast or an
        // index lookup.
        Object[] values = (Object[]) state;
        // Slot 0 goes back to the superclass so that its own properties and bindings are restored.
        super.restoreState(context, values[0]);
        this.styleClass = (String) values[1];
        this.dir = (String) values[2];
        this.role = (String) values[3];
        this.accesskey = (String) values[4];
        this.onblur = (String) values[5];
        this.onchange = (String) values[6];
        this.onclick = (String) values[7];
        this.ondblclick = (String) values[8];
        this.onfocus = (String) values[9];
        this.onkeydown = (String) values[10];
        this.onkeypress = (String) values[11];
        this.onkeyup = (String) values[12];
        this.onmousedown = (String) values[13];
        this.onmousemove = (String) values[14];
        this.onmouseout = (String) values[15];
        this.onmouseover = (String) values[16];
        this.onmouseup = (String) values[17];
        this.onselect = (String) values[18];
        // Unboxing is left to isDisabled, so a saved null restores the unset state rather than
        // false.
        this.disabled = (Boolean) values[19];
        this.style = (String) values[20];
        this.tabindex = (String) values[21];
        this.title = (String) values[22];
        // A saved null size comes back as null, so getSize again falls through to the binding or
        // to -1.
        this.size = (Integer) values[23];
    }
}
