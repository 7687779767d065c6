/*
 * Hidden input component that keeps the standard JSF hidden renderer but adds an open-ended Attr
 * list. The constructor fixes the renderer type. addAttr creates the attr list lazily, and
 * setAttrs replaces it. The attrs are saved in slot 1 of a two-element state array whose slot 0
 * holds the superclass state.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

/**
 * A special component that extends the standard JSF hidden control.
 */
public class UIInputHidden extends UIInputEx implements FacesAttrsObject {
	
	public static final String COMPONENT_TYPE = "com.ibm.xsp.UIInputHidden";
	public static final String RENDERER_TYPE = "javax.faces.Hidden";

	public UIInputHidden() {
		setRendererType(RENDERER_TYPE);
	}

    // =======================================================================
    // FacesAttrsObject
    // =======================================================================
	
	// Unlimited attr list
	private List<Attr> _attrs;
	
	// Supported by the FacesAttrsObject interface
    public List<Attr> getAttrs() {
    	return _attrs;
    }
    public void addAttr(Attr value) {
        if( _attrs==null ) {
        	_attrs = new ArrayList<Attr>();
        }
        _attrs.add(value);
    }
    public void setAttrs(List<Attr> value) {
    	this._attrs = value;
    }

	@Override
	@SuppressWarnings("unchecked")
	public void restoreState(FacesContext context, Object state) {
		// Expects the array built by saveState. Index 0 goes back to the superclass first, then
		// index 1 is rebuilt into the attr list.
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this._attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, values[1]);
	}
	
	@Override
	public Object saveState(FacesContext context) {
		Object[] values = new Object[2];
		values[0] = super.saveState(context);
		values[1] = StateHolderUtil.saveList(context, this._attrs);
		return values;
	}
}
