/*
 * Holds the text properties of an HTML table, including caption, layout, accessibility and event
 * handler values, and keeps them across requests. Each getter returns its field when that field is
 * non-null. Otherwise it evaluates the value binding registered under the property's name against
 * the current FacesContext, and if there is no binding it returns null. Sizes such as border,
 * cellpadding, cellspacing, tabindex and width are kept as strings, so no numeric parsing or range
 * checking happens here. saveState stores the superclass state and all twenty-eight fields in a
 * single array, and restoreState reads the same positions back, so both methods and the array size
 * must change together.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIComponentTag;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * HTML table of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspTable extends UIComponentTag {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.Table";

    /**
     * The constructor sets this renderer type on every new table.
     */
    public static final String RENDERER_TYPE = "com.ibm.xsp.HtmlTable";

    /**
     * All twenty-eight properties share one rule. A null field defers to the binding of the same
     * name, and a non-null field, even an empty string, overrides it.
     */
    private String caption;
    private String captionStyleClass;
    private String role;
    private String accesskey;
    private String align;
    private String border;
    private String cellpadding;
    private String cellspacing;
    private String dir;
    private String lang;
    private String onblur;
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
    private String style;
    private String styleClass;
    private String summary;
    private String tabindex;
    private String title;
    private String width;

    public XspTable() {
        super();
        // Called after super(), so this renderer type is the one in effect when construction
        // finishes.
        setRendererType(RENDERER_TYPE);
    }

    public String getCaption() {
        // caption is resolved like every other property: first the local value, then the caption
        // binding, then null.
        if (null != this.caption) {
            return this.caption;
        }
        ValueBinding vb = getValueBinding("caption"); //$NON-NLS-1$
        if (vb != null) {
            // Bindings are evaluated fresh on each call, so a caption bound to changing data shows
            // its current value. A non-String result makes this cast throw ClassCastException.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCaption(String caption) {
        // Passing null clears the local caption and hands control back to the caption binding, if
        // one exists.
        this.caption = caption;
    }

    public String getCaptionStyleClass() {
        // captionStyleClass has its own field and binding, separate from styleClass, which applies
        // to the table as a whole.
        if (null != this.captionStyleClass) {
            return this.captionStyleClass;
        }
        ValueBinding vb = getValueBinding("captionStyleClass"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCaptionStyleClass(String captionStyleClass) {
        this.captionStyleClass = captionStyleClass;
    }

    public String getRole() {
        // role is looked up under the binding name role, exactly as in the other components.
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

    public String getAlign() {
        // align is returned as the stored text; any value is accepted unchanged.
        if (null != this.align) {
            return this.align;
        }
        ValueBinding vb = getValueBinding("align"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getBorder() {
        // border is text, so a value such as "1" or "0" is returned exactly as given. "0" is
        // non-null, so it still hides a border binding.
        if (null != this.border) {
            return this.border;
        }
        ValueBinding vb = getValueBinding("border"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public String getCellpadding() {
        // cellpadding is kept as the given string, for example "4", and is never converted to a
        // number here.
        if (null != this.cellpadding) {
            return this.cellpadding;
        }
        ValueBinding vb = getValueBinding("cellpadding"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCellpadding(String cellpadding) {
        this.cellpadding = cellpadding;
    }

    public String getCellspacing() {
        // cellspacing follows the same text-only rule as cellpadding and is resolved independently
        // of it.
        if (null != this.cellspacing) {
            return this.cellspacing;
        }
        ValueBinding vb = getValueBinding("cellspacing"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCellspacing(String cellspacing) {
        this.cellspacing = cellspacing;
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

    public String getOnblur() {
        // onblur and onfocus are the two focus handlers this table has that XspSpan lacks. Both
        // follow the field-then-binding lookup.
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

    public String getOnfocus() {
        // onfocus text is passed through as stored or bound, without any checks.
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
        // Each key handler consults only the binding of its own name; there is no sharing between
        // onkeydown, onkeypress and onkeyup.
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
        // The mouse handlers resolve one by one, so binding onmousedown does not affect onmouseup.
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
        // style and styleClass resolve separately, so one can be bound while the other is set
        // directly.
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

    public String getSummary() {
        // summary, like caption, is stored as given and resolved field first, then binding.
        if (null != this.summary) {
            return this.summary;
        }
        ValueBinding vb = getValueBinding("summary"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTabindex() {
        // tabindex is a String, so a value such as "-1" or "abc" is returned unchanged, with no
        // range or format check.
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

    public String getWidth() {
        // width can be given as "400" or "50%"; both come back exactly as stored.
        if (null != this.width) {
            return this.width;
        }
        ValueBinding vb = getValueBinding("width"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Twenty-nine slots: the superclass state plus twenty-eight fields. For example, caption,
        // the first field, is in slot 1, role is in slot 3, and width, the last, is in slot 28.
        // Only the fields are saved; what the bindings produce is not.
        Object[] values = new Object[29];
        // The superclass state must take slot 0, because restoreState hands that slot back to the
        // superclass.
        values[0] = super.saveState(context);
        values[1] = caption;
        values[2] = captionStyleClass;
        values[3] = role;
        values[4] = accesskey;
        values[5] = align;
        values[6] = border;
        values[7] = cellpadding;
        values[8] = cellspacing;
        values[9] = dir;
        values[10] = lang;
        values[11] = onblur;
        values[12] = onclick;
        values[13] = ondblclick;
        values[14] = onfocus;
        values[15] = onkeydown;
        values[16] = onkeypress;
        values[17] = onkeyup;
        values[18] = onmousedown;
        values[19] = onmousemove;
        values[20] = onmouseout;
        values[21] = onmouseover;
        values[22] = onmouseup;
        values[23] = style;
        values[24] = styleClass;
        values[25] = summary;
        values[26] = tabindex;
        values[27] = title;
        // The last index, 28, is one less than the array length, so adding a property means
        // raising the size and the index together.
        values[28] = width;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // The superclass is restored from its own slot before any field.
        super.restoreState(context, values[0]);
        this.caption = (String) values[1];
        this.captionStyleClass = (String) values[2];
        // role is read from slot 3 here, whereas XspSpan keeps it in slot 13, so each class's
        // array can only be read by that class.
        this.role = (String) values[3];
        this.accesskey = (String) values[4];
        this.align = (String) values[5];
        this.border = (String) values[6];
        this.cellpadding = (String) values[7];
        this.cellspacing = (String) values[8];
        this.dir = (String) values[9];
        this.lang = (String) values[10];
        this.onblur = (String) values[11];
        this.onclick = (String) values[12];
        this.ondblclick = (String) values[13];
        this.onfocus = (String) values[14];
        this.onkeydown = (String) values[15];
        this.onkeypress = (String) values[16];
        this.onkeyup = (String) values[17];
        this.onmousedown = (String) values[18];
        this.onmousemove = (String) values[19];
        this.onmouseout = (String) values[20];
        this.onmouseover = (String) values[21];
        this.onmouseup = (String) values[22];
        this.style = (String) values[23];
        this.styleClass = (String) values[24];
        this.summary = (String) values[25];
        this.tabindex = (String) values[26];
        this.title = (String) values[27];
        // This final read must match where saveState wrote width; a shifted index would put each
        // value into the wrong property.
        this.width = (String) values[28];
    }
}
