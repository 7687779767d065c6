/*
 * Extends the data iterator component with five string attributes and a disableOutputTag flag.
 * Each attribute is resolved from a locally set value first and a same-named value binding second.
 * The class overrides the parent's getDir and setDir so that dir follows this field-then-binding
 * lookup. Parent state and the local fields travel through an eight-slot array in saveState and
 * restoreState, whose indexes must stay aligned.
 */
package com.ibm.xsp.component.xp;

import com.ibm.xsp.component.UIDataIterator;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class XspDataIterator extends UIDataIterator {


    public static final String COMPONENT_TYPE = "com.ibm.xsp.DataIterator";


    public static final String RENDERER_TYPE = "com.ibm.xsp.DataIterator";


    private String dir;   // ValueBindingEnabled

    /**
     * disableOutputTag_set records an explicit setDisableOutputTag call, since a primitive boolean
     * has no unset value of its own.
     */
    private boolean disableOutputTag = false;
    private boolean disableOutputTag_set = false;   // ValueBindingEnabled

    private String lang;   // ValueBindingEnabled

    private String role;   // ValueBindingEnabled

    private String style;   // ValueBindingEnabled

    private String styleClass;   // ValueBindingEnabled


    public XspDataIterator() {
        super();
        setRendererType(RENDERER_TYPE);
    }


    /**
     * Replaces the inherited dir lookup without calling the parent's implementation, so dir is
     * read only from this field or the "dir" binding.
     */
    @Override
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
     * An explicit value wins, even when it is false. Otherwise a binding result is unboxed, with
     * null meaning false. With no binding, the field is returned. For example, with no setter call
     * and a binding that yields Boolean.TRUE, the result is true.
     */
    public boolean isDisableOutputTag() {
        if(this.disableOutputTag_set) {
            return this.disableOutputTag;
        }
        ValueBinding _vb = this.getValueBinding("disableOutputTag");   //$NON-NLS-1$
        if (_vb != null) {
            Object _value = _vb.getValue(getFacesContext());
            if (null == _value) {
                return false;
            }
            return ((Boolean) _value).booleanValue();
        } 
        return this.disableOutputTag;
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


    @Override
    public void restoreState(FacesContext context, Object parentState) {
        // Slot 0 goes to the parent. Slots 2 and 3 are unboxed into the boolean pair, which relies
        // on saveState never writing null there.
        Object[] values = (Object[]) parentState;
        super.restoreState(context, values[0]);
        this.dir = (String) values[1];
        this.disableOutputTag = (Boolean) values[2];
        this.disableOutputTag_set = (Boolean) values[3];
        this.lang = (String) values[4];
        this.role = (String) values[5];
        this.style = (String) values[6];
        this.styleClass = (String) values[7];
    }


    @Override
    public Object saveState(FacesContext context) {
        // Layout: 0 is the parent, 1 is dir, 2 and 3 are the flag pair, 4 is lang, 5 is role, 6 is
        // style, and 7 is styleClass.
        Object[] parentState = new Object[8];
        parentState[0] = super.saveState(context);
        parentState[1] = this.dir;
        parentState[2] = this.disableOutputTag ? Boolean.TRUE : Boolean.FALSE;
        parentState[3] = this.disableOutputTag_set ? Boolean.TRUE : Boolean.FALSE;
        parentState[4] = this.lang;
        parentState[5] = this.role;
        parentState[6] = this.style;
        parentState[7] = this.styleClass;
        return parentState;
    }


    /**
     * Stores into this class's field instead of forwarding to the parent, matching the overridden
     * getDir.
     */
    @Override
    public void setDir(String code) {
        this.dir = code;
    }


    /**
     * Sets both the value and the explicit flag, so a later change in the binding no longer
     * affects isDisableOutputTag.
     */
    public void setDisableOutputTag(boolean code) {
        this.disableOutputTag = code;
        this.disableOutputTag_set = true;
    }


    public void setLang(String code) {
        this.lang = code;
    }


    public void setRole(String code) {
        this.role = code;
    }


    public void setStyle(String code) {
        this.style = code;
    }


    /**
     * Like the other String setters, passing null clears the local value and lets the binding
     * apply again.
     */
    public void setStyleClass(String code) {
        this.styleClass = code;
    }
}
