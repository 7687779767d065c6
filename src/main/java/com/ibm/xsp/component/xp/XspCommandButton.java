/*
 * Extends the command button component with 26 optional attributes: 25 strings plus the disabled
 * flag. Each getter first returns a value stored by its setter, then evaluates the value binding
 * registered under the attribute's name against the current FacesContext, and otherwise returns
 * null or false. saveState writes the parent state and every local field into a 28-slot array in a
 * fixed order, and restoreState reads the same indexes back, so the field list and both methods
 * must be edited together. The constructor fixes the renderer type, and nothing else in the class
 * changes it.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UICommandButton;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class XspCommandButton extends UICommandButton {


    public static final String COMPONENT_TYPE = "com.ibm.xsp.CommandButton";


    public static final String RENDERER_TYPE = "com.ibm.xsp.ButtonEx";


    /**
     * Each String attribute field below holds a value set through its setter. Null means unset, in
     * which case the matching getter falls back to the value binding of the same name.
     */
    private String accesskey;   // ValueBindingEnabled

    private String dir;   // ValueBindingEnabled

    /**
     * A primitive boolean cannot be null, so disabled_set records whether setDisabled was called.
     * Only when it is true does the local value override the binding.
     */
    private boolean disabled = false;
    private boolean disabled_set = false;   // ValueBindingEnabled

    /**
     * Like the other String fields, only the local value is written by saveState; a binding's
     * result is never copied into the field.
     */
    private String dojoUsage;   // ValueBindingEnabled

    private String icon;   // ValueBindingEnabled

    private String iconAlt;   // ValueBindingEnabled

    private String iconStyleClass;   // ValueBindingEnabled

    private String lang;   // ValueBindingEnabled

    private String onblur;   // ValueBindingEnabled

    private String onclick;   // ValueBindingEnabled

    private String ondblclick;   // ValueBindingEnabled

    private String onfocus;   // ValueBindingEnabled

    private String onkeydown;   // ValueBindingEnabled

    private String onkeypress;   // ValueBindingEnabled

    private String onkeyup;   // ValueBindingEnabled

    private String onmousedown;   // ValueBindingEnabled

    private String onmousemove;   // ValueBindingEnabled

    private String onmouseout;   // ValueBindingEnabled

    private String onmouseover;   // ValueBindingEnabled

    private String onmouseup;   // ValueBindingEnabled

    private String outerStyleClass;   // ValueBindingEnabled

    private String role;   // ValueBindingEnabled

    private String style;   // ValueBindingEnabled

    private String styleClass;   // ValueBindingEnabled

    private String tabindex;   // ValueBindingEnabled

    private String title;   // ValueBindingEnabled


    /**
     * Sets the renderer type at construction, so every instance starts with the ButtonEx renderer
     * unless a later setRendererType call replaces it.
     */
    public XspCommandButton() {
        super();
        setRendererType(RENDERER_TYPE);
    }


    /**
     * The lookup order is the local field, then the "accesskey" binding evaluated against
     * getFacesContext(), then null. For example, after setAccesskey("k") the binding is never
     * consulted, but after setAccesskey(null) it is used again. Every String getter in this class
     * repeats this pattern.
     */
    public String getAccesskey() {
        if(null != this.accesskey) {
            return this.accesskey;
        }
        ValueBinding _vb = this.getValueBinding("accesskey");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * Returns the raw string with no check that limits it to particular direction values.
     */
    public String getDir() {
        if(null != this.dir) {
            return this.dir;
        }
        ValueBinding _vb = this.getValueBinding("dir");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * There are three outcomes. If setDisabled was called, its argument is returned, even when it
     * is false. Otherwise, if a binding exists, its result is unboxed. With neither, the field
     * itself is returned. A binding that yields a non-Boolean value throws ClassCastException at
     * the cast.
     */
    public boolean isDisabled() {
        if(this.disabled_set) {
            return this.disabled;
        }
        ValueBinding _vb = this.getValueBinding("disabled");   //$NON-NLS-1$
        if (_vb != null) {
            Object _value = _vb.getValue(getFacesContext());
            // A binding that evaluates to null yields false instead of throwing on unboxing.
            if (null == _value) {
                return false;
            }
            return ((Boolean) _value).booleanValue();
        } 
        return this.disabled;
    }


    /**
     * Uses the same local-then-binding lookup and returns the string as stored or bound, without
     * parsing it.
     */
    public String getDojoUsage() {
        if(null != this.dojoUsage) {
            return this.dojoUsage;
        }
        ValueBinding _vb = this.getValueBinding("dojoUsage");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * Icon, iconAlt and iconStyleClass resolve independently, so a bound icon can be paired with a
     * literal iconAlt set through its setter.
     */
    public String getIcon() {
        if(null != this.icon) {
            return this.icon;
        }
        ValueBinding _vb = this.getValueBinding("icon");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getIconAlt() {
        if(null != this.iconAlt) {
            return this.iconAlt;
        }
        ValueBinding _vb = this.getValueBinding("iconAlt");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getIconStyleClass() {
        if(null != this.iconStyleClass) {
            return this.iconStyleClass;
        }
        ValueBinding _vb = this.getValueBinding("iconStyleClass");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getLang() {
        if(null != this.lang) {
            return this.lang;
        }
        ValueBinding _vb = this.getValueBinding("lang");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * The getters from onblur to onmouseup return the string as stored or bound; none of them
     * validates or combines values.
     */
    public String getOnblur() {
        if(null != this.onblur) {
            return this.onblur;
        }
        ValueBinding _vb = this.getValueBinding("onblur");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnclick() {
        if(null != this.onclick) {
            return this.onclick;
        }
        ValueBinding _vb = this.getValueBinding("onclick");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOndblclick() {
        if(null != this.ondblclick) {
            return this.ondblclick;
        }
        ValueBinding _vb = this.getValueBinding("ondblclick");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnfocus() {
        if(null != this.onfocus) {
            return this.onfocus;
        }
        ValueBinding _vb = this.getValueBinding("onfocus");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnkeydown() {
        if(null != this.onkeydown) {
            return this.onkeydown;
        }
        ValueBinding _vb = this.getValueBinding("onkeydown");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnkeypress() {
        if(null != this.onkeypress) {
            return this.onkeypress;
        }
        ValueBinding _vb = this.getValueBinding("onkeypress");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnkeyup() {
        if(null != this.onkeyup) {
            return this.onkeyup;
        }
        ValueBinding _vb = this.getValueBinding("onkeyup");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnmousedown() {
        if(null != this.onmousedown) {
            return this.onmousedown;
        }
        ValueBinding _vb = this.getValueBinding("onmousedown");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnmousemove() {
        if(null != this.onmousemove) {
            return this.onmousemove;
        }
        ValueBinding _vb = this.getValueBinding("onmousemove");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnmouseout() {
        if(null != this.onmouseout) {
            return this.onmouseout;
        }
        ValueBinding _vb = this.getValueBinding("onmouseout");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnmouseover() {
        if(null != this.onmouseover) {
            return this.onmouseover;
        }
        ValueBinding _vb = this.getValueBinding("onmouseover");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getOnmouseup() {
        if(null != this.onmouseup) {
            return this.onmouseup;
        }
        ValueBinding _vb = this.getValueBinding("onmouseup");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * Resolved separately from styleClass, and neither getter falls back to the other.
     */
    public String getOuterStyleClass() {
        if(null != this.outerStyleClass) {
            return this.outerStyleClass;
        }
        ValueBinding _vb = this.getValueBinding("outerStyleClass");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * The binding is looked up by name and re-evaluated on every call that finds the field null,
     * so a bound value can differ between calls within one request.
     */
    public String getRole() {
        if(null != this.role) {
            return this.role;
        }
        ValueBinding _vb = this.getValueBinding("role");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getStyle() {
        if(null != this.style) {
            return this.style;
        }
        ValueBinding _vb = this.getValueBinding("style");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    public String getStyleClass() {
        if(null != this.styleClass) {
            return this.styleClass;
        }
        ValueBinding _vb = this.getValueBinding("styleClass");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * Kept as a String, so a bound numeric value must already be a String or the cast fails.
     * Nothing here parses it to an integer.
     */
    public String getTabindex() {
        if(null != this.tabindex) {
            return this.tabindex;
        }
        ValueBinding _vb = this.getValueBinding("tabindex");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * A bound title that evaluates to null and an absent binding both give null, so callers cannot
     * tell the two cases apart.
     */
    public String getTitle() {
        if(null != this.title) {
            return this.title;
        }
        ValueBinding _vb = this.getValueBinding("title");   //$NON-NLS-1$
        if (_vb != null) {
             return (String) _vb.getValue(getFacesContext());
        }
        return null;
    }


    /**
     * Unpacks the 28-slot array written by saveState. Slot 0 goes to the parent, and slots 1 to 27
     * go back into the fields in declaration order. An array with a different layout would assign
     * values to the wrong fields or fail a cast.
     */
    @Override
    public void restoreState(FacesContext context, Object parentState) {
        Object[] values = (Object[]) parentState;
        super.restoreState(context, values[0]);
        this.accesskey = (String) values[1];
        this.dir = (String) values[2];
        // Both flag slots are restored, so a saved explicit false still overrides a binding after
        // the restore. Unboxing works here because saveState never stores null in these slots.
        this.disabled = (Boolean) values[3];
        this.disabled_set = (Boolean) values[4];
        this.dojoUsage = (String) values[5];
        this.icon = (String) values[6];
        this.iconAlt = (String) values[7];
        this.iconStyleClass = (String) values[8];
        this.lang = (String) values[9];
        this.onblur = (String) values[10];
        this.onclick = (String) values[11];
        this.ondblclick = (String) values[12];
        this.onfocus = (String) values[13];
        this.onkeydown = (String) values[14];
        this.onkeypress = (String) values[15];
        this.onkeyup = (String) values[16];
        this.onmousedown = (String) values[17];
        this.onmousemove = (String) values[18];
        this.onmouseout = (String) values[19];
        this.onmouseover = (String) values[20];
        this.onmouseup = (String) values[21];
        this.outerStyleClass = (String) values[22];
        this.role = (String) values[23];
        this.style = (String) values[24];
        this.styleClass = (String) values[25];
        this.tabindex = (String) values[26];
        this.title = (String) values[27];
    }


    @Override
    public Object saveState(FacesContext context) {
        // The array holds one parent slot, 25 string fields, and two slots for disabled and its
        // flag. Adding an attribute means growing this array and reading the same index in
        // restoreState.
        Object[] parentState = new Object[28];
        parentState[0] = super.saveState(context);
        parentState[1] = this.accesskey;
        parentState[2] = this.dir;
        // Primitive booleans are boxed to the shared Boolean constants, so these slots are never
        // null.
        parentState[3] = this.disabled ? Boolean.TRUE : Boolean.FALSE;
        parentState[4] = this.disabled_set ? Boolean.TRUE : Boolean.FALSE;
        parentState[5] = this.dojoUsage;
        parentState[6] = this.icon;
        parentState[7] = this.iconAlt;
        parentState[8] = this.iconStyleClass;
        parentState[9] = this.lang;
        parentState[10] = this.onblur;
        parentState[11] = this.onclick;
        parentState[12] = this.ondblclick;
        parentState[13] = this.onfocus;
        parentState[14] = this.onkeydown;
        parentState[15] = this.onkeypress;
        parentState[16] = this.onkeyup;
        parentState[17] = this.onmousedown;
        parentState[18] = this.onmousemove;
        parentState[19] = this.onmouseout;
        parentState[20] = this.onmouseover;
        parentState[21] = this.onmouseup;
        parentState[22] = this.outerStyleClass;
        parentState[23] = this.role;
        parentState[24] = this.style;
        parentState[25] = this.styleClass;
        parentState[26] = this.tabindex;
        parentState[27] = this.title;
        return parentState;
    }


    /**
     * Setters only store the value. The binding registered under the same name stays in place and
     * is shadowed while the field is non-null.
     */
    public void setAccesskey(String code) {
        this.accesskey = code;
    }


    public void setDir(String code) {
        this.dir = code;
    }


    /**
     * Marks the value as explicit, so even setDisabled(false) overrides a binding that evaluates
     * to true.
     */
    public void setDisabled(boolean code) {
        this.disabled = code;
        this.disabled_set = true;
    }


    public void setDojoUsage(String code) {
        this.dojoUsage = code;
    }


    public void setIcon(String code) {
        this.icon = code;
    }


    public void setIconAlt(String code) {
        this.iconAlt = code;
    }


    public void setIconStyleClass(String code) {
        this.iconStyleClass = code;
    }


    public void setLang(String code) {
        this.lang = code;
    }


    public void setOnblur(String code) {
        this.onblur = code;
    }


    public void setOnclick(String code) {
        this.onclick = code;
    }


    public void setOndblclick(String code) {
        this.ondblclick = code;
    }


    public void setOnfocus(String code) {
        this.onfocus = code;
    }


    public void setOnkeydown(String code) {
        this.onkeydown = code;
    }


    public void setOnkeypress(String code) {
        this.onkeypress = code;
    }


    public void setOnkeyup(String code) {
        this.onkeyup = code;
    }


    public void setOnmousedown(String code) {
        this.onmousedown = code;
    }


    public void setOnmousemove(String code) {
        this.onmousemove = code;
    }


    public void setOnmouseout(String code) {
        this.onmouseout = code;
    }


    public void setOnmouseover(String code) {
        this.onmouseover = code;
    }


    public void setOnmouseup(String code) {
        this.onmouseup = code;
    }


    public void setOuterStyleClass(String code) {
        this.outerStyleClass = code;
    }


    public void setRole(String code) {
        this.role = code;
    }


    public void setStyle(String code) {
        this.style = code;
    }


    public void setStyleClass(String code) {
        this.styleClass = code;
    }


    /**
     * Accepts any string, with no check that it is numeric.
     */
    public void setTabindex(String code) {
        this.tabindex = code;
    }


    public void setTitle(String code) {
        this.title = code;
    }
}
