package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

/**
 * Represents the XPage part of a vew title (a single line of formatted text)
 * Just a simple ouput text so we can have an htmlTag, etc
 */
public class UIViewTitle extends UIOutputEx implements ThemeControl, FacesAttrsObject  {
    /**
     * May be null until an attr is added or set.
     */
    private List<Attr> _attrs;
    
	@Override
	public String getStyleKitFamily() {
        return "Text.ViewTitle";
	}

	@Override
	public List<Attr> getAttrs() {
		return this._attrs;
	}

	public void addAttr(Attr a) {
        if( _attrs==null ) {
        	_attrs=new ArrayList<Attr>();
        }
        _attrs.add(a);
	}

	public void setAttrs(List<Attr> attrs) {
		_attrs=attrs;
	}

    @Override
    public void restoreState(FacesContext context, Object state) {
        // The slot order matches saveState: index 0 holds the superclass state and index 1 the
        // attrs list.
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        _attrs = StateHolderUtil.restoreList(context,this,values[1]);
    }
    
    @Override
    public Object saveState(FacesContext context) {
        Object[] state = new Object[2];
        state[0] = super.saveState(context);
        state[1] = StateHolderUtil.saveList(context, _attrs);
        return state;
    }

}
