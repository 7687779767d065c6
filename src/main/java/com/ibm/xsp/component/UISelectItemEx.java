/*
 * Extends the standard select item so that a missing item value falls back to the label, and
 * carries a list of pass-through attributes that is saved after the superclass state.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.context.FacesContext;

/**
 * Component <code>&lt;xp:selectItem&gt;</code>.
 */
public class UISelectItemEx extends UISelectItem implements NamingContainer, FacesParentReliantComponent,FacesAttrsObject {
    public static final String RENDERER_TYPE = "com.ibm.xsp.SelectItem";

    private List<Attr>        _attrs; // pass through attributes

    public UISelectItemEx() {
        setRendererType(RENDERER_TYPE);
    }
    
    public Object getItemValue() {
        // Without a set value the label doubles as the value, so an item labelled "Red" submits
        // "Red".
        Object value = super.getItemValue();
        if( value==null ) {
            value = getItemLabel();
        }
        return value;
    }

	public void changedParent(FacesContext facesContext, UIComponent oldParent, UIComponent newParent) {
	}
	
    public List<Attr> getAttrs() {
		return _attrs;
	}
    public void addAttr(Attr attr) {
		// The list is created on the first add, so getAttrs returns null until then.
		if( _attrs==null ) {
			_attrs = new ArrayList<Attr>();
		}
		_attrs.add(attr);
	}
	public void setAttrs(List<Attr> attrList) {
		_attrs = attrList;
	}

	public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state and slot 1 the attributes, read back in the same order
        // by restoreState.
        Object values[] = new Object[2];
        values[0] = super.saveState(context);
        values[1] = StateHolderUtil.saveList(context, _attrs);
        return values;
    }
    
    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[])state;
        super.restoreState(context,values[0]);
        _attrs = StateHolderUtil.restoreList(context, this, values[1]);
    }

}
