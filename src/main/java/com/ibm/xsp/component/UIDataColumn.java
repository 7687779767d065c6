/*
 * A data table column that adds a list of extra markup attributes to the header and footer classes
 * it inherits. The list is created lazily by addAttr and is carried in a second slot after the
 * superclass state.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

public class UIDataColumn extends UIColumnEx implements FacesAttrsObject {

	private List<Attr> _attrs;
	
	public List<Attr> getAttrs() {
		return _attrs;
	}

	public void addAttr(Attr attr) {
		if( _attrs==null ) {
			_attrs = new ArrayList<Attr>();
		}
		_attrs.add(attr);
	}

	public void setAttrs( List<Attr> attrs ) {
		_attrs = attrs;
	}


	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	public void restoreState(FacesContext context, Object state) {
        // Slot 0 holds the superclass state and slot 1 the attribute list, matching saveState
        // below; the superclass unpacks its own nested array.
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
		_attrs = StateHolderUtil.restoreList(context, this, values[1]);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#saveState(javax.faces.context.FacesContext)
	 */
	public Object saveState(FacesContext context) {
        Object values[] = new Object[2];
        values[0] = super.saveState(context);
        values[1] = StateHolderUtil.saveList(context, _attrs);
        return values;
	}

}
