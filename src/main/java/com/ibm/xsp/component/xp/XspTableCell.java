/*
 * Defines a table cell component whose attributes are HTML and script-handler strings plus two
 * integer spans. Each getter returns the value set on the component if there is one; otherwise it
 * evaluates the value binding registered under the same property name against the current
 * FacesContext, and otherwise it returns null, or Integer.MIN_VALUE for the spans. The directly
 * set values are carried across requests by saveState and restoreState. These two methods share a
 * fixed slot order in an Object array, so the order in one must match the other.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIComponentTag;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * HTML table cell of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspTableCell extends UIComponentTag {

    /**
     * Identifier of this component type; the renderer identifier below is installed by the
     * constructor.
     */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.TableCell";

    public static final String RENDERER_TYPE = "com.ibm.xsp.HtmlTableCell";

    /**
     * A null field means "not set directly", which makes the matching getter fall back to the
     * value binding of the same name.
     */
    private String align;
    /**
     * colspan and rowspan are boxed Integers so that null can mean unset; their setters take an
     * int and autobox it.
     */
    private Integer colspan;
    private String dir;
    private String lang;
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
    private String role;
    private Integer rowspan;
    private String style;
    private String styleClass;
    private String title;
    private String valign;

    public XspTableCell() {
        super();
        // Selecting the renderer here means every new instance is drawn by the HtmlTableCell
        // renderer unless a caller changes it later.
        setRendererType(RENDERER_TYPE);
    }

    /**
     * The string getters all follow this pattern: a non-null field wins, then the binding named
     * after the property, then null. Setting a field back to null lets the binding take effect
     * again.
     */
    public String getAlign() {
        if (null != this.align) {
            return this.align;
        }
        ValueBinding vb = getValueBinding("align"); //$NON-NLS-1$
        if (vb != null) {
            // The cast throws ClassCastException if the bound expression yields a non-String
            // value; a binding that yields null is returned as null.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Uses the same precedence as the string getters, but returns Integer.MIN_VALUE instead of
     * null when no value is available.
     */
    public int getColspan() {
        if (null != this.colspan) {
            return this.colspan;
        }
        ValueBinding vb = getValueBinding("colspan"); //$NON-NLS-1$
        if (vb != null) {
            // The bound value must be an Integer; a Long or String result makes this cast throw
            // ClassCastException.
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        // For example, with no setColspan call and no binding, or a binding that yields null, the
        // result is Integer.MIN_VALUE. A binding yielding 3 gives 3, and setColspan(2) gives 2
        // whatever the binding says.
        return Integer.MIN_VALUE;
    }

    /**
     * After this call the field is non-null, so the "colspan" binding is no longer consulted; an
     * int parameter cannot reset the field to null.
     */
    public void setColspan(int colspan) {
        this.colspan = colspan;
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
     * Resolves rowspan with the same rules and the same Integer.MIN_VALUE fallback as getColspan.
     */
    public int getRowspan() {
        if (null != this.rowspan) {
            return this.rowspan;
        }
        ValueBinding vb = getValueBinding("rowspan"); //$NON-NLS-1$
        if (vb != null) {
            Integer v = (Integer) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Like setColspan, this makes the stored value override any "rowspan" binding from now on.
     */
    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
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

    public String getValign() {
        if (null != this.valign) {
            return this.valign;
        }
        ValueBinding vb = getValueBinding("valign"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setValign(String valign) {
        this.valign = valign;
    }

    /**
     * Packs the superclass state and the directly set field values into one array; value bindings
     * are not written to this array.
     */
    @Override
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slots 1 to 20 hold the twenty fields. A new
        // property needs a larger array and the same index here and in restoreState.
        Object[] values = new Object[21];
        // The superclass state goes in slot 0 so that restoreState can hand exactly that object
        // back to super.restoreState.
        values[0] = super.saveState(context);
        values[1] = align;
        // This is stored as the boxed Integer, so null is kept for an unset colspan rather than
        // becoming 0.
        values[2] = colspan;
        values[3] = dir;
        values[4] = lang;
        values[5] = onclick;
        values[6] = ondblclick;
        values[7] = onkeydown;
        values[8] = onkeypress;
        values[9] = onkeyup;
        values[10] = onmousedown;
        values[11] = onmousemove;
        values[12] = onmouseout;
        values[13] = onmouseover;
        values[14] = onmouseup;
        values[15] = role;
        values[16] = rowspan;
        values[17] = style;
        values[18] = styleClass;
        values[19] = title;
        values[20] = valign;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // Expects the array produced by saveState; any other state object makes this cast fail,
        // and a shorter array fails with an index error.
        Object[] values = (Object[]) state;
        // The superclass is restored first from its own slot, before the fields of this class are
        // reassigned.
        super.restoreState(context, values[0]);
        this.align = (String) values[1];
        // Casting null to Integer is allowed, so a colspan that was unset when saved comes back
        // unset.
        this.colspan = (Integer) values[2];
        this.dir = (String) values[3];
        this.lang = (String) values[4];
        this.onclick = (String) values[5];
        this.ondblclick = (String) values[6];
        this.onkeydown = (String) values[7];
        this.onkeypress = (String) values[8];
        this.onkeyup = (String) values[9];
        this.onmousedown = (String) values[10];
        this.onmousemove = (String) values[11];
        this.onmouseout = (String) values[12];
        this.onmouseover = (String) values[13];
        this.onmouseup = (String) values[14];
        this.role = (String) values[15];
        // Slot 16 matches the position where saveState stored rowspan; moving either side alone
        // would put values in the wrong fields.
        this.rowspan = (Integer) values[16];
        this.style = (String) values[17];
        this.styleClass = (String) values[18];
        this.title = (String) values[19];
        this.valign = (String) values[20];
    }
}
