/*
 * Single-line text input that keeps twenty-eight local properties on top of the inherited input:
 * flags, type, sizing, language and direction, style settings and twelve event scripts. The
 * constructor sets its renderer type. Each getter returns the local field if non-null, else
 * evaluates the value binding of the same name against the current faces context, else a default:
 * false for the flags, -1 for the two numbers and null for strings. saveState and restoreState
 * move the fields with the superclass state through a twenty-nine-slot array whose order both
 * methods share.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIInputText;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Text input of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspInputText extends UIInputText {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.InputText";

    public static final String RENDERER_TYPE = "com.ibm.xsp.InputText";

    /**
     * All fields are wrapper types or Strings, so null marks a property with no local value.
     * maxlength and size are Integers so that "unset" is not confused with any int.
     */
    private Boolean disabled;
    private String type;
    private String accesskey;
    private String autocomplete;
    private String dir;
    private String role;
    private String lang;
    private Integer maxlength;
    private Integer size;
    private String style;
    private String styleClass;
    private String tabindex;
    private String title;
    private String onfocus;
    private String onblur;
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
    private String onchange;
    private String onselect;
    private Boolean readonly;

    /**
     * Runs after the superclass constructor, so this renderer type is the one in effect when the
     * component is first used.
     */
    public XspInputText() {
        super();
        setRendererType(RENDERER_TYPE);
    }

    /**
     * Local field first, then the "disabled" binding, then false. A binding that evaluates to null
     * also ends in false rather than null.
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
     * Boxing makes the field non-null, so from now on the "disabled" binding is ignored, even when
     * false is passed in.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returns the local type, else the "type" binding's String value, else null. Nothing here
     * checks what the string contains.
     */
    public String getType() {
        if (null != this.type) {
            return this.type;
        }
        ValueBinding vb = getValueBinding("type"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Example: setAccesskey("a") makes this return "a" whatever an "accesskey" binding evaluates
     * to. With no local value and no binding, it returns null.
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
     * Same lookup as the other string properties. The binding is evaluated afresh each call, so
     * its result can change between calls.
     */
    public String getAutocomplete() {
        if (null != this.autocomplete) {
            return this.autocomplete;
        }
        ValueBinding vb = getValueBinding("autocomplete"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setAutocomplete(String autocomplete) {
        this.autocomplete = autocomplete;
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

    /**
     * Returns -1 when there is neither a local value nor a non-null binding result. Example: no
     * local value and a binding giving 40 returns 40; no binding at all returns -1.
     */
    public int getMaxlength() {
        if (null != this.maxlength) {
            return this.maxlength;
        }
        ValueBinding vb = getValueBinding("maxlength"); //$NON-NLS-1$
        if (vb != null) {
            // The binding must produce an Integer. A value of another type, such as a Long or a
            // String, makes this cast throw ClassCastException.
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return -1;
    }

    /**
     * Even setMaxlength(-1) stores a non-null field. Callers then see the same -1 as "unset", but
     * the "maxlength" binding is no longer consulted.
     */
    public void setMaxlength(int maxlength) {
        this.maxlength = maxlength;
    }

    /**
     * Same rule as getMaxlength. Example: after setSize(0) this returns 0 even if a "size" binding
     * would give 20, because the non-null field wins.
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

    public void setSize(int size) {
        this.size = size;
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

    /**
     * Event script getters return the local or bound text unchanged. The class neither checks nor
     * combines scripts.
     */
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
     * Resolved on its own, independently of isDisabled. An unset field with no binding, or a
     * binding yielding null, gives false.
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

    /**
     * Once set, the field hides any "readonly" binding. Only restoreState with a null slot brings
     * the binding back into use.
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 is the superclass state; slots 1 to 28 hold the fields in declaration order, for
        // example maxlength in 8 and size in 9. Null fields go in as null so that unset properties
        // survive the round trip.
        Object[] values = new Object[29];
        values[0] = super.saveState(context);
        values[1] = disabled;
        values[2] = type;
        values[3] = accesskey;
        values[4] = autocomplete;
        values[5] = dir;
        values[6] = role;
        values[7] = lang;
        values[8] = maxlength;
        values[9] = size;
        values[10] = style;
        values[11] = styleClass;
        values[12] = tabindex;
        values[13] = title;
        values[14] = onfocus;
        values[15] = onblur;
        values[16] = onclick;
        values[17] = ondblclick;
        values[18] = onkeydown;
        values[19] = onkeypress;
        values[20] = onkeyup;
        values[21] = onmousedown;
        values[22] = onmousemove;
        values[23] = onmouseout;
        values[24] = onmouseover;
        values[25] = onmouseup;
        values[26] = onchange;
        values[27] = onselect;
        values[28] = readonly;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The state is taken to be the array from saveState. The superclass is restored from slot
        // 0 first, then each field from the same index saveState used.
        Object[] values = (Object[]) state;
        super.restoreState(context, values[0]);
        this.disabled = (Boolean) values[1];
        this.type = (String) values[2];
        this.accesskey = (String) values[3];
        this.autocomplete = (String) values[4];
        this.dir = (String) values[5];
        this.role = (String) values[6];
        this.lang = (String) values[7];
        // Slots 8 and 9 come back as Integers. A null slot leaves the property unset, so the
        // getter returns the binding value or -1 again.
        this.maxlength = (Integer) values[8];
        this.size = (Integer) values[9];
        this.style = (String) values[10];
        this.styleClass = (String) values[11];
        this.tabindex = (String) values[12];
        this.title = (String) values[13];
        this.onfocus = (String) values[14];
        this.onblur = (String) values[15];
        this.onclick = (String) values[16];
        this.ondblclick = (String) values[17];
        this.onkeydown = (String) values[18];
        this.onkeypress = (String) values[19];
        this.onkeyup = (String) values[20];
        this.onmousedown = (String) values[21];
        this.onmousemove = (String) values[22];
        this.onmouseout = (String) values[23];
        this.onmouseover = (String) values[24];
        this.onmouseup = (String) values[25];
        this.onchange = (String) values[26];
        this.onselect = (String) values[27];
        // Slot 28 is the last one. A new property needs a larger array in saveState and a matching
        // index in both methods.
        this.readonly = (Boolean) values[28];
    }
}
