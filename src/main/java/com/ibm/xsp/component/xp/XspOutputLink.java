/*
 * A JSF output link component that stores the HTML attributes of a link, its text and a list of
 * parameters, and is drawn by a renderer of type RENDERER_TYPE. Every getter follows the same
 * order: a locally set value wins; otherwise the value binding of the same name is evaluated
 * against the current FacesContext; otherwise the result is null. The exception is isEscape, which
 * falls back to true. saveState and restoreState move the local values, not the bindings, through
 * one fixed-order array, so the two methods must stay in step.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIOutputEx;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Link of a page.
 * Each property is either set directly or taken from its value binding.
 */
public class XspOutputLink extends UIOutputEx {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.OutputLink";

    /**
     * The constructor sets this renderer type, so a renderer of this type draws every instance
     * unless setRendererType is called again.
     */
    public static final String RENDERER_TYPE = "com.ibm.xsp.Link";

    /**
     * Each property field holds only a locally set value. Null means unset, and the getter then
     * falls back to the binding.
     */
    private String role;
    private String text;
    private String contentType;
    /**
     * Boxed so that null can mean unset; a primitive could not tell unset from false.
     */
    private Boolean escape;
    private String outerStyleClass;
    private String style;
    private String styleClass;
    private String dir;
    private String lang;
    private String title;
    private String tabindex;
    private String accesskey;
    private String charset;
    private String coords;
    private String hreflang;
    private String rel;
    private String rev;
    private String type;
    private String target;
    private String shape;
    private String onblur;
    private String onclick;
    private String onfocus;
    private String onkeydown;
    private String onkeypress;
    private String onkeyup;
    private String onmousedown;
    private String onmousemove;
    private String onmouseout;
    private String onmouseover;
    private String onmouseup;
    /**
     * A raw List holding whatever addParameter and setParameters put in it; addParameter adds
     * Parameter objects.
     */
    private java.util.List parameters;

    public XspOutputLink() {
        super();
        // Set in the constructor, so a new instance already carries the link renderer type before
        // any attribute is applied.
        setRendererType(RENDERER_TYPE);
    }

    public String getRole() {
        // A non-null local value hides the binding. After setRole("x"), the getter returns "x"
        // even if a "role" binding exists. Passing null to setRole brings the binding back into
        // use.
        if (null != this.role) {
            return this.role;
        }
        ValueBinding vb = getValueBinding("role"); //$NON-NLS-1$
        if (vb != null) {
            // The cast throws ClassCastException if the binding evaluates to something other than
            // a String or null.
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    /**
     * Setters only store the local value and do not touch the binding, which stays registered and
     * is used again if the value is set back to null.
     */
    public void setRole(String role) {
        this.role = role;
    }

    public String getText() {
        // Same lookup as getRole: the local text, then the "text" binding, then null.
        if (null != this.text) {
            return this.text;
        }
        ValueBinding vb = getValueBinding("text"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContentType() {
        if (null != this.contentType) {
            return this.contentType;
        }
        ValueBinding vb = getValueBinding("contentType"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isEscape() {
        // Auto-unboxes the stored Boolean; the null check above keeps this from throwing.
        if (null != this.escape) {
            return this.escape;
        }
        ValueBinding vb = getValueBinding("escape"); //$NON-NLS-1$
        if (vb != null) {
            // A binding that evaluates to null falls through to the default instead of being
            // unboxed.
            Boolean v = (Boolean) vb.getValue(getFacesContext());
            if (v != null) {
                return v;
            }
        }
        // With no local value and no usable binding, escaping is on. For example, a new link with
        // no escape attribute yields true.
        return true;
    }

    /**
     * The boolean is boxed, so once this is called the field is never null again and the "escape"
     * binding is no longer read; this setter cannot return the property to unset.
     */
    public void setEscape(boolean escape) {
        this.escape = escape;
    }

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
        // Local style wins. An empty string also counts as set, since only null triggers the
        // binding lookup.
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
     * "styleClass" and "outerStyleClass" are separate properties, each with its own field, binding
     * name and saved slot.
     */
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

    public String getTabindex() {
        // The tab index is held as a String, so it is returned unparsed and no numeric range is
        // checked here.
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

    public String getCharset() {
        if (null != this.charset) {
            return this.charset;
        }
        ValueBinding vb = getValueBinding("charset"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCoords() {
        if (null != this.coords) {
            return this.coords;
        }
        ValueBinding vb = getValueBinding("coords"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }

    public String getHreflang() {
        if (null != this.hreflang) {
            return this.hreflang;
        }
        ValueBinding vb = getValueBinding("hreflang"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setHreflang(String hreflang) {
        this.hreflang = hreflang;
    }

    /**
     * rel, rev, hreflang, charset, coords and shape are passed through as stored strings; no value
     * is checked against a list of allowed keywords.
     */
    public String getRel() {
        if (null != this.rel) {
            return this.rel;
        }
        ValueBinding vb = getValueBinding("rel"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getRev() {
        if (null != this.rev) {
            return this.rev;
        }
        ValueBinding vb = getValueBinding("rev"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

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

    public String getTarget() {
        if (null != this.target) {
            return this.target;
        }
        ValueBinding vb = getValueBinding("target"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getShape() {
        if (null != this.shape) {
            return this.shape;
        }
        ValueBinding vb = getValueBinding("shape"); //$NON-NLS-1$
        if (vb != null) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setShape(String shape) {
        this.shape = shape;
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
        // Event handler values are plain strings; this class only stores and returns them.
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
        // As with the other handlers, a binding that resolves to null gives null, the same as
        // having no binding.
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

    public java.util.List getParameters() {
        // Returns the stored list itself, so a caller adding to it changes this component's
        // parameters directly.
        if (null != this.parameters) {
            return this.parameters;
        }
        ValueBinding vb = getValueBinding("parameters"); //$NON-NLS-1$
        if (vb != null) {
            // A list supplied by the binding is returned as evaluated, with no check of its
            // element types.
            return (java.util.List) vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setParameters(java.util.List parameters) {
        // Replaces the list reference outright; a later addParameter appends to this same list
        // object.
        this.parameters = parameters;
    }

    @SuppressWarnings("unchecked")
    public void addParameter(com.ibm.xsp.complex.Parameter parameter) {
        // The local list is created lazily. If parameters so far came only from the "parameters"
        // binding, the first addParameter makes a local list holding just this one parameter, and
        // getParameters then returns that list instead of the bound one.
        if (this.parameters == null) {
            this.parameters = new java.util.ArrayList();
        }
        this.parameters.add(parameter);
    }

    @Override
    public Object saveState(FacesContext context) {
        // 33 slots: slot 0 holds the superclass state, and slots 1 to 32 hold this class's
        // properties in declaration order.
        Object[] values = new Object[33];
        // Superclass state goes first, so restoreState can hand slot 0 back to super before
        // reading its own slots.
        values[0] = super.saveState(context);
        values[1] = role;
        values[2] = text;
        values[3] = contentType;
        // Stored as the Boolean object, so an unset escape stays null after restore instead of
        // becoming false.
        values[4] = escape;
        values[5] = outerStyleClass;
        values[6] = style;
        values[7] = styleClass;
        values[8] = dir;
        values[9] = lang;
        values[10] = title;
        values[11] = tabindex;
        values[12] = accesskey;
        values[13] = charset;
        values[14] = coords;
        values[15] = hreflang;
        values[16] = rel;
        values[17] = rev;
        values[18] = type;
        values[19] = target;
        values[20] = shape;
        values[21] = onblur;
        values[22] = onclick;
        values[23] = onfocus;
        values[24] = onkeydown;
        values[25] = onkeypress;
        values[26] = onkeyup;
        values[27] = onmousedown;
        values[28] = onmousemove;
        values[29] = onmouseout;
        values[30] = onmouseover;
        values[31] = onmouseup;
        // The list reference is placed in the array as is; its elements are not copied here.
        values[32] = parameters;
        // The returned array is this component's whole saved state, and JSF hands it back to
        // restoreState.
        return values;
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The slot layout must match saveState exactly. Adding a property means a new slot in both
        // methods and a larger array; a shifted index would put values in the wrong fields or fail
        // a cast.
        Object[] values = (Object[]) state;
        // The superclass is restored first, matching the order used in saveState.
        super.restoreState(context, values[0]);
        this.role = (String) values[1];
        this.text = (String) values[2];
        this.contentType = (String) values[3];
        // Restores null when escape was never set, so isEscape again falls back to the binding or
        // to true.
        this.escape = (Boolean) values[4];
        this.outerStyleClass = (String) values[5];
        this.style = (String) values[6];
        this.styleClass = (String) values[7];
        this.dir = (String) values[8];
        this.lang = (String) values[9];
        this.title = (String) values[10];
        this.tabindex = (String) values[11];
        this.accesskey = (String) values[12];
        this.charset = (String) values[13];
        this.coords = (String) values[14];
        this.hreflang = (String) values[15];
        this.rel = (String) values[16];
        this.rev = (String) values[17];
        this.type = (String) values[18];
        this.target = (String) values[19];
        this.shape = (String) values[20];
        this.onblur = (String) values[21];
        this.onclick = (String) values[22];
        this.onfocus = (String) values[23];
        this.onkeydown = (String) values[24];
        this.onkeypress = (String) values[25];
        this.onkeyup = (String) values[26];
        this.onmousedown = (String) values[27];
        this.onmousemove = (String) values[28];
        this.onmouseout = (String) values[29];
        this.onmouseover = (String) values[30];
        this.onmouseup = (String) values[31];
        // Brings back the saved list, or null, which makes getParameters consult the binding
        // again.
        this.parameters = (java.util.List) values[32];
    }
}
