/*
 * Stores a collapsible section's settings in twenty-three nullable String fields and one Boolean,
 * disabled. Each String getter returns the locally set value, then the evaluated value binding of
 * the same name, then null. isDisabled follows the same order but ends with false. Setters only
 * store values, so a binding stays in effect until a local value is set. saveState writes the
 * superclass state and all twenty-four fields into a twenty-five-slot array, and restoreState must
 * read back the same indexes in the same order.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UISection;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Collapsible section of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspSection extends UISection {

    /**
     * Component type identifier; the renderer type below uses the same text.
     */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.Section";

    public static final String RENDERER_TYPE = "com.ibm.xsp.Section";

    /**
     * Every field is nullable, and null is what routes a getter to its value binding.
     */
    private String title;
    private String styleClass;
    private String tabindex;
    private String dir;
    private String lang;
    private String accesskey;
    private String role;
    /**
     * Boxed so that "not set" can be told apart from an explicit false.
     */
    private Boolean disabled;
    private String style;
    private String headerStyle;
    private String type;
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
    private String header;

    public XspSection() {
        super();
        // Assigns the renderer registered under RENDERER_TYPE to each new instance.
        setRendererType(RENDERER_TYPE);
    }

    public String getTitle() {
        // Any non-null local title, even an empty one, hides a title binding.
        if (null != this.title) {
            return this.title;
        }
        ValueBinding vb = getValueBinding("title"); //$NON-NLS-1$
        if (vb != null) {
            // The binding is evaluated against the current FacesContext each time; a result that
            // is not a String throws ClassCastException.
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

    /**
     * tabindex is held as text; the getter performs no numeric parsing or range check.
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

    /**
     * accesskey is returned exactly as set or bound, with no check on its length or content.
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

    public boolean isDisabled() {
        // A local false is still a non-null Boolean, so it overrides a binding that evaluates to
        // true.
        if (null != this.disabled) {
            return this.disabled;
        }
        ValueBinding vb = getValueBinding("disabled"); //$NON-NLS-1$
        if (vb != null) {
            // The cast expects a Boolean; a binding that returns the string "true" throws
            // ClassCastException instead of being converted.
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        // Reached when there is no binding or the binding evaluates to null.
        return false;
    }

    public void setDisabled(boolean disabled) {
        // The primitive parameter is autoboxed into a non-null Boolean, so after any call the
        // binding is ignored; this setter cannot restore the unset state.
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
     * headerStyle is a separate property from style; each resolves through its own field and
     * binding name.
     */
    public String getHeaderStyle() {
        if (null != this.headerStyle) {
            return this.headerStyle;
        }
        ValueBinding vb = getValueBinding("headerStyle"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setHeaderStyle(String headerStyle) {
        this.headerStyle = headerStyle;
    }

    /**
     * type is returned as stored or bound, with no check against any set of allowed values.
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
     * The handler properties from here on share one lookup: local text, then the binding of the
     * same name, then null, with the text never parsed or checked.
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

    /**
     * As with the other handlers, a null result means neither a local value nor a non-null binding
     * result exists.
     */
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

    /**
     * header follows the same String lookup and does not consult title or any other property.
     */
    public String getHeader() {
        if (null != this.header) {
            return this.header;
        }
        ValueBinding vb = getValueBinding("header"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    /**
     * Storing null clears the local header and brings the binding back into effect.
     */
    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Twenty-five slots: slot 0 for the superclass state and slots 1 to 24 for the fields in
        // declaration order.
        Object[] values = new Object[25];
        values[0] = super.saveState(context);
        values[1] = title;
        values[2] = styleClass;
        values[3] = tabindex;
        values[4] = dir;
        values[5] = lang;
        values[6] = accesskey;
        values[7] = role;
        // disabled is stored boxed and may be null, so an unset state survives the save and
        // restore and isDisabled keeps falling back to the binding.
        values[8] = disabled;
        values[9] = style;
        values[10] = headerStyle;
        values[11] = type;
        values[12] = onfocus;
        values[13] = onblur;
        values[14] = onclick;
        values[15] = ondblclick;
        values[16] = onkeydown;
        values[17] = onkeypress;
        values[18] = onkeyup;
        values[19] = onmousedown;
        values[20] = onmousemove;
        values[21] = onmouseout;
        values[22] = onmouseover;
        values[23] = onmouseup;
        // header takes the last slot; a new field would need index 25 and an array of 26 here,
        // with the matching read added in restoreState.
        values[24] = header;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The cast and the indexes expect the array from saveState; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        Object[] values = (Object[]) state;
        // The superclass state is restored before the fields, mirroring slot 0 in saveState.
        super.restoreState(context, values[0]);
        this.title = (String) values[1];
        this.styleClass = (String) values[2];
        this.tabindex = (String) values[3];
        this.dir = (String) values[4];
        this.lang = (String) values[5];
        this.accesskey = (String) values[6];
        this.role = (String) values[7];
        // The Boolean cast matches what saveState stored at index 8; moving disabled to another
        // index would make this cast fail on the String stored there.
        this.disabled = (Boolean) values[8];
        this.style = (String) values[9];
        this.headerStyle = (String) values[10];
        this.type = (String) values[11];
        this.onfocus = (String) values[12];
        this.onblur = (String) values[13];
        this.onclick = (String) values[14];
        this.ondblclick = (String) values[15];
        this.onkeydown = (String) values[16];
        this.onkeypress = (String) values[17];
        this.onkeyup = (String) values[18];
        this.onmousedown = (String) values[19];
        this.onmousemove = (String) values[20];
        this.onmouseout = (String) values[21];
        this.onmouseover = (String) values[22];
        this.onmouseup = (String) values[23];
        // The last read, matching index 24 in saveState.
        this.header = (String) values[24];
    }
}
