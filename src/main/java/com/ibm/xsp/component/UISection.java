/*
 * A collapsible panel component. Its closed state, initial closed state and expanded and collapsed
 * image values each resolve in the same order: an explicitly set local value first, then a value
 * binding of the same name, then a default. isClosed falls back to isInitClosed when it has
 * neither a local value nor a "closed" binding, so the initial state decides the first display.
 * Extra attributes gather in a list that is created on first add. saveState and restoreState
 * exchange an eight-slot array, and both methods must use the same slot order.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class UISection extends UIPanel implements ThemeControl, FacesAttrsObject {

    // Component type
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UISection";
    
    // Component family. This is not strictly necessary, as it is
    // overridden by getFamily...
    public static final String COMPONENT_FAMILY = "javax.faces.Panel";
    
    // Closed state
    private boolean closedState;
    /**
     * closedStateSet separates "never set" from an explicit false, which the primitive closedState
     * cannot express on its own.
     */
    private boolean closedStateSet;
    public boolean isClosed() {
        if(closedStateSet) {
            return closedState;
        }
        // Test databinding
        ValueBinding vb = getValueBinding("closed");
        // A binding that evaluates to null reads as open; any non-null value must be a Boolean or
        // the cast throws ClassCastException.
        if(null != vb) {
            Object v = vb.getValue(getFacesContext());
            if(null==v) {
                return false;
            }
            return ((Boolean)v).booleanValue();
        }
        // Example: with no setClosed call and no "closed" binding, but setInitClosed(true), this
        // returns true.
        return isInitClosed();
    }
    public void setClosed(boolean v) {
        closedState = v;
        closedStateSet = true;
    }
    
    // Expanded and collapsed images
    private String expandedImage;
    private String collapsedImage;
    public String getExpandedImage() {
        // A null field means "unset", so a local null can never hide a binding; the same holds for
        // collapsedImage.
        if(null != expandedImage) return expandedImage;
        // Test databinding
        ValueBinding vb = getValueBinding("expandedImage");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setExpandedImage(String v) {
        expandedImage = v;
    }
    public String getCollapsedImage() {
        if(null != collapsedImage) return collapsedImage;
        // Test databinding
        ValueBinding vb = getValueBinding("collapsedImage");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setCollapsedImage(String v) {
        collapsedImage = v;
    }
    
    // Initial Closed state
    private boolean initClosed;
    private boolean initClosedSet;
    public boolean isInitClosed() {
        if(initClosedSet) {
            return initClosed;
        }
        // Test databinding
        ValueBinding vb = getValueBinding("initClosed");
        if(null != vb) {
            Object v = vb.getValue(getFacesContext());
            if(null==v) {
                return false;
            }
            return ((Boolean)v).booleanValue();
        }
        // With nothing set and no binding, a section starts open.
        return false;
    }
    public void setInitClosed(boolean v) {
        initClosed = v;
        initClosedSet = true;
    }

    // Attributes
    private List<Attr> _attrs;
    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr a) {
        // The list is created only on the first add, so a component that never receives attributes
        // keeps a null list, and getAttrs returns null.
        if(null==_attrs) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> attrs) {
        // The given list is stored as is, not copied, so later addAttr calls append to the
        // caller's list.
        this._attrs = attrs;
    }
    

    public UISection() {
    }
    public String getStyleKitFamily() {
        return "Section";
    }
    
    // Component family
    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public void restoreState(FacesContext context, Object state ) {
        // Slot 0 holds the superclass state, and slots 1 to 7 are read in the order saveState
        // writes them.
        Object[] values = (Object[]) state;
        super.restoreState( context, values[0] );
        closedState = (Boolean)values[1];
        closedStateSet = (Boolean)values[2];
        initClosed = (Boolean)values[3];
        initClosedSet = (Boolean)values[4];
        expandedImage = (String)values[5];
        collapsedImage = (String)values[6];
        _attrs = (List<Attr>)StateHolderUtil.restoreList(context, this, values[7]);
    }
    public Object saveState(FacesContext context) {
        // The eight slots are superclass state, the closed value and its flag, the initClosed
        // value and its flag, both images, and the saved attribute list.
        Object values[] = new Object[8];
        values[0] = super.saveState(context);
        values[1] = closedState ? Boolean.TRUE : Boolean.FALSE;
        values[2] = closedStateSet ? Boolean.TRUE : Boolean.FALSE;
        values[3] = initClosed ? Boolean.TRUE : Boolean.FALSE;
        values[4] = initClosedSet ? Boolean.TRUE : Boolean.FALSE;
        values[5] = expandedImage;
        values[6] = collapsedImage;
        values[7] = StateHolderUtil.saveList(context, _attrs);
        return ((Object) (values));
    }
}
