/*
 * Stores twenty-three string and flag attributes for an image component and resolves each through
 * its getter in a fixed order. The getter returns the local field if it is non-null, otherwise the
 * same-named value binding evaluated in the current FacesContext, otherwise null, or false for
 * ismap. Setters write only the local field, which then shadows the binding. saveState packs the
 * superclass state and every field into a 24-slot array, and restoreState unpacks it by the same
 * indices, so the two methods must change together.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIGraphicEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Image of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspGraphicImage extends UIGraphicEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.GraphicImage";

    /**
     * The renderer type differs from the component type string, so the renderer is looked up under
     * "com.ibm.xsp.Image" rather than under the component's own type.
     */
    public static final String RENDERER_TYPE = "com.ibm.xsp.Image";

    /**
     * Every field starts as null, meaning unset. ismap alone is a Boolean wrapper so that null can
     * be told apart from an explicit false; the other twenty-two fields are Strings.
     */
    private String title;
    private String alt;
    private String style;
    private String dir;
    private String role;
    private String height;
    private Boolean ismap;
    private String lang;
    private String longdesc;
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
    private String usemap;
    private String width;
    private String styleClass;

    public XspGraphicImage() {
        super();
        // Sets the renderer type at construction so that the renderer registered for images is
        // used unless it is changed later.
        setRendererType(RENDERER_TYPE);
    }

    /**
     * Precedence is the local field, then the "title" binding, then null. The binding is evaluated
     * again on each call instead of being cached, and a binding that yields a non-String value
     * throws ClassCastException at the cast.
     */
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
     * An empty alt set locally is non-null, so it is returned and the binding is never consulted;
     * only null defers to the binding.
     */
    public String getAlt() {
        if (null != this.alt) {
            return this.alt;
        }
        ValueBinding vb = getValueBinding("alt"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    /**
     * Setting null restores binding lookup for this property.
     */
    public void setAlt(String alt) {
        this.alt = alt;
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
     * Height and width are kept as strings, so whatever text is set or bound passes through
     * unchanged; no numeric conversion happens.
     */
    public String getHeight() {
        if (null != this.height) {
            return this.height;
        }
        ValueBinding vb = getValueBinding("height"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Returns false when the field is null and there is no binding or the binding evaluates to
     * null. Example: a binding evaluating to Boolean.TRUE with no local value gives true; after
     * setIsmap(false) the same binding is ignored and false is returned.
     */
    public boolean isIsmap() {
        if (null != this.ismap) {
            return this.ismap;
        }
        ValueBinding vb = getValueBinding("ismap"); //$NON-NLS-1$
        if (vb != null) {
            // A binding that yields a String such as "true" is not parsed; the cast throws
            // ClassCastException.
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        return false;
    }

    /**
     * Boxing leaves the field non-null after any call, so the binding stays shadowed for the
     * component's lifetime, including across save and restore.
     */
    public void setIsmap(boolean ismap) {
        this.ismap = ismap;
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

    public String getLongdesc() {
        if (null != this.longdesc) {
            return this.longdesc;
        }
        ValueBinding vb = getValueBinding("longdesc"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setLongdesc(String longdesc) {
        this.longdesc = longdesc;
    }

    /**
     * The on* getters that follow repeat the same lookup. This component has no onfocus, onchange
     * or onselect, unlike the upload component.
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

    /**
     * The value is returned exactly as stored or evaluated; no format check happens here.
     */
    public String getUsemap() {
        if (null != this.usemap) {
            return this.usemap;
        }
        ValueBinding vb = getValueBinding("usemap"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setUsemap(String usemap) {
        this.usemap = usemap;
    }

    public String getWidth() {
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
        // The slot order differs from XspFileUpload even for shared properties such as title and
        // styleClass, so the two layouts cannot be mixed. Each index must match restoreState
        // exactly, and a new property needs a larger array and a new trailing slot in both
        // methods.
        Object[] values = new Object[24];
        values[0] = super.saveState(context);
        values[1] = title;
        values[2] = alt;
        values[3] = style;
        values[4] = dir;
        values[5] = role;
        values[6] = height;
        // ismap is stored boxed so that null survives the round trip.
        values[7] = ismap;
        values[8] = lang;
        values[9] = longdesc;
        values[10] = onblur;
        values[11] = onclick;
        values[12] = ondblclick;
        values[13] = onkeydown;
        values[14] = onkeypress;
        values[15] = onkeyup;
        values[16] = onmousedown;
        values[17] = onmousemove;
        values[18] = onmouseout;
        values[19] = onmouseover;
        values[20] = onmouseup;
        values[21] = usemap;
        values[22] = width;
        // Final slot, index 23, which sets the array length at 24.
        values[23] = styleClass;
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The cast assumes saveState's 24-slot array; a shorter array fails with
        // ArrayIndexOutOfBoundsException at the first missing index.
        Object[] values = (Object[]) state;
        // Superclass properties come back from slot 0 before the local fields are overwritten.
        super.restoreState(context, values[0]);
        this.title = (String) values[1];
        this.alt = (String) values[2];
        this.style = (String) values[3];
        this.dir = (String) values[4];
        this.role = (String) values[5];
        this.height = (String) values[6];
        // Restoring null here returns isIsmap to binding lookup and its false default.
        this.ismap = (Boolean) values[7];
        this.lang = (String) values[8];
        this.longdesc = (String) values[9];
        this.onblur = (String) values[10];
        this.onclick = (String) values[11];
        this.ondblclick = (String) values[12];
        this.onkeydown = (String) values[13];
        this.onkeypress = (String) values[14];
        this.onkeyup = (String) values[15];
        this.onmousedown = (String) values[16];
        this.onmousemove = (String) values[17];
        this.onmouseout = (String) values[18];
        this.onmouseover = (String) values[19];
        this.onmouseup = (String) values[20];
        this.usemap = (String) values[21];
        this.width = (String) values[22];
        // Last field restored; any slot added to saveState must be read back here at the same
        // index.
        this.styleClass = (String) values[23];
    }
}
