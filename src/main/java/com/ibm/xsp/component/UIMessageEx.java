/*
 * A message component that reports the "Message" theme family and holds a lazily created list of
 * extra Attr entries. That list is saved and restored together with the standard message state.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIMessage;
import javax.faces.context.FacesContext;

/**
 * Extended component.
 */
public class UIMessageEx extends UIMessage implements ThemeControl, FacesAttrsObject{
    
    /**
     * Stays null until addAttr or setAttrs is called.
     */
    private List<Attr>  _attrs;
    
    public UIMessageEx() {
    }

    /**
     * Get the style kit family.
     * <p>
     * Override this method to provide the style kit family to be applied to the component.
     * </p> 
     * @return a StyleKit renderer name
     */
    public String getStyleKitFamily() {
        return "Message";
    }
    
    public List<Attr> getAttrs() {
        return _attrs;
    }
    /**
     * Creates the list on the first call, so entries keep their insertion order.
     */
    public void addAttr(Attr a) {
        if(_attrs==null) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> attrs) {
        this._attrs = attrs;
    }

    
    // ========================================================================
    // State
    // ========================================================================

    public Object saveState(FacesContext context) {
        // Slot 0 holds the base state and slot 1 the attributes; restoreState reads them in that
        // order.
        Object state[] = new Object[2];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveList(context, _attrs);
        return state;
    }

    public void restoreState(FacesContext context, Object savedState) {
        Object state[] = (Object[]) savedState;
        super.restoreState(context, state[0]);
        // Rebuilds the list with this component as its owner.
        _attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, state[1]);
    }

}
