/*
 * A panel component whose properties (style, classes, title, direction, role, client-load script,
 * output-tag switch, Dojo type and attributes, extra attributes, tag name) are read by a renderer.
 * Most scalar getters follow one lookup order: a value set locally wins, otherwise a value binding
 * of the same property name is evaluated, otherwise null (or false for the output-tag switch). The
 * Dojo attribute and extra attribute lists have plain accessors plus add methods that create the
 * list on first use. saveState and restoreState move every field through one fixed 13-slot array,
 * so both methods must agree on slot order.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;


public class UIPanelEx extends UIDataPanelBase implements ThemeControl, FacesDojoComponent, FacesAttrsObject {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.Panel";
    public static final String RENDERER_TYPE = "javax.faces.Panel";

    private String _style;
    private String _styleClass;
    private String _outerStyleClass;
    private String _title;
    private String _dir;
    private String _role;

    private String _onClientLoad;
    /**
     * Kept as a Boolean so that null can mean "not set locally"; isDisableOutputTag then falls
     * back to the binding.
     */
    private Boolean _disableOutputTag;
    
    private String _dojoType;
    private List<DojoAttribute> _dojoAttributes;
    private List<Attr> _attrs;

    private String tagName;

    /**
     * Shrinks the Dojo attribute list's spare capacity after the superclass cleanup. A null or
     * empty list is skipped, and the cast needs the list to be an ArrayList, which holds for lists
     * created by addDojoAttribute.
     */
    public void _xspCleanTransientData() {
        super._xspCleanTransientData();
        if(null != _dojoAttributes && !_dojoAttributes.isEmpty()) {
            ArrayList<DojoAttribute> a = (ArrayList<DojoAttribute>)_dojoAttributes;
            a.trimToSize();
        }
    }

    public UIPanelEx() {
        setRendererType(RENDERER_TYPE);
    }

    public String getStyleKitFamily() {
        // Fixed theme family name used to find this control's theme settings.
        return "Panel";
    }

    /**
     * A local value always shadows the "style" binding: after setStyle("color:red") the binding is
     * never evaluated, and only setStyle(null) restores the binding lookup.
     */
    public String getStyle() {
        if (null != _style) {
            return _style;
        }
        ValueBinding vb = getValueBinding("style");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setStyle(String style) {
        _style = style;
    }
    
    public String getTitle() {
        if (null != _title) {
            return _title;
        }
        ValueBinding vb = getValueBinding("title");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setTitle(String title) {
        _title = title;
    }


    public String getStyleClass() {
        if (null != _styleClass) {
            return _styleClass;
        }
        ValueBinding vb = getValueBinding("styleClass");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setStyleClass(String styleClass) {
        _styleClass = styleClass;
    }
    
    public String getOuterStyleClass() {
        if (null != _outerStyleClass) {
            return _outerStyleClass;
        }
        ValueBinding vb = getValueBinding("outerStyleClass");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setOuterStyleClass(String outerStyleClass) {
        _outerStyleClass = outerStyleClass;
    }

    public String getDojoType() {
        if (null != _dojoType) {
            return _dojoType;
        }
        ValueBinding vb = getValueBinding("dojoType");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setDojoType(String dojoType) {
        _dojoType = dojoType;
    }
    
    public List<DojoAttribute> getDojoAttributes() {
        return _dojoAttributes;
    }

    /**
     * The list is created lazily, so getDojoAttributes returns null until the first add or a
     * setDojoAttributes call.
     */
    public void addDojoAttribute(DojoAttribute da) {
        if (null == _dojoAttributes) {
            _dojoAttributes = new ArrayList<DojoAttribute>();
        }
        _dojoAttributes.add(da);
    }

    /**
     * Stores the caller's list directly; later adds go into that same list.
     */
    public void setDojoAttributes(List<DojoAttribute> dojoAttributes) {
        _dojoAttributes = dojoAttributes;
    }

    
    public List<Attr> getAttrs() {
        return _attrs;
    }

    /**
     * Same lazy creation as addAttr's Dojo counterpart: getAttrs stays null until the first add.
     */
    public void addAttr(Attr attr) {
        if (null == _attrs) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(attr);
    }

    public void setAttrs(List<Attr> attrs) {
        _attrs = attrs;
    }

    
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slots 1 to 12 hold this class's fields in a fixed
        // order that restoreState reads back by index.
        Object[] state = new Object[13];
        state[0] = super.saveState(context);

        state[1] = _style; 
        state[2] = _styleClass;
        state[3] = _outerStyleClass; 
        state[4] = _title; 
        state[5] = _dir; 
        state[6] = _role;

        state[7] = _dojoType;
        // Lists go through StateHolderUtil so their elements are saved as well, rather than stored
        // as the raw list.
        state[8] = StateHolderUtil.saveList(context, _dojoAttributes);

        state[9] = _onClientLoad; 
        state[10] = _disableOutputTag; 

        state[11] = StateHolderUtil.saveList(context, _attrs);         
        state[12] = tagName;
        
        return state;
    }

    public void restoreState(FacesContext context, Object value) {
        Object[] state = (Object[])value;
        // The superclass is restored first from slot 0, then each field from the same index
        // saveState wrote it to.
        super.restoreState(context, state[0]);

        _style = (String)state[1];
        _styleClass = (String)state[2];
        _outerStyleClass = (String)state[3];
        _title = (String)state[4];
        _dir = (String)state[5];
        _role = (String)state[6];
        
        _dojoType = (String)state[7];
        // Passes this component so the restored list entries can be tied back to it.
        _dojoAttributes = StateHolderUtil.restoreList(context, this, state[8]);

        _onClientLoad = (String)state[9];
        _disableOutputTag = (Boolean) state[10];

        _attrs = StateHolderUtil.restoreList(context, this, state[11]);

        tagName = (String)state[12];
    }

    public void setDir(String dir) {
        _dir = dir;
    }

    public String getDir() {
        if (null != _dir) {
            return _dir;
        }
        ValueBinding vb = getValueBinding("dir");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return _dir;
    }

    public void setRole(String role) {
        _role = role;
    }

    public String getRole() {
        if (null != _role) {
            return _role;
        }
        ValueBinding vb = getValueBinding("role");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return _role;
    }
    
    public String getOnClientLoad() {
        if (null != _onClientLoad) {
            return _onClientLoad;
        }
        ValueBinding vb = getValueBinding("onClientLoad");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return _onClientLoad;
    }
    
    public void setOnClientLoad(String onClientLoad) {
        _onClientLoad = onClientLoad;
    }
    
    /**
     * Resolution order: local value, then binding, then false. A binding that evaluates to null
     * also gives false, so only an explicit true from either source enables the flag.
     */
    public boolean isDisableOutputTag() {
        if (null != _disableOutputTag) {
            return _disableOutputTag;
        }
        ValueBinding vb = getValueBinding("disableOutputTag");
        if (null != vb) {
            Boolean val = (Boolean)vb.getValue(getFacesContext());
            if (null != val) {
                return val;
            }
        }
        return false;
    }
    
    /**
     * Boxing stores a non-null value, so after any call, even with false, the local value
     * overrides a "disableOutputTag" binding.
     */
    public void setDisableOutputTag(boolean disableOutputTag) {
        _disableOutputTag = disableOutputTag;
    }
    
    public String getTagName() {
        if (null != tagName) {
            return tagName;
        }
        // With no local tag name and no binding this returns null, leaving the choice of element
        // to the renderer.
        ValueBinding vb = getValueBinding("tagName");
        if (null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

}
