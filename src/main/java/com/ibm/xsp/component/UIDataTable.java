/*
 * A data table that carries two separate lists of extra markup attributes, one for the table and
 * one applied to each row, on top of the data iteration of its superclass. It sets its table
 * renderer type when constructed. Each list is created lazily on first add, and both travel with
 * the superclass state in three slots.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

public class UIDataTable extends UIDataEx implements FacesAttrsObject,FacesRowAttrsComponent {

	// Attributes of the table
	private List<Attr> _attrs;
	// Attributes of each row
	private List<Attr> _rowAttrs;
	
    /**
     * The constructor reads RENDERER_TYPE each time a table is created.
     */
    public static String COMPONENT_TYPE = "com.ibm.xsp.UIDataTable";
    public static String RENDERER_TYPE = "com.ibm.xsp.TableEx";
    
	public UIDataTable() {
		setRendererType(RENDERER_TYPE);
	}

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


	public List<Attr> getRowAttrs() {
		return _rowAttrs;
	}
	/**
	 * Row attributes are kept apart from table attributes, so adding to one list never touches the
	 * other.
	 */
	public void addRowAttr(Attr attr) {
		if( _rowAttrs==null ) {
			_rowAttrs = new ArrayList<Attr>();
		}
		_rowAttrs.add(attr);
	}

	public void setRowAttrs( List<Attr> rattrs ) {
		_rowAttrs = rattrs;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.xsp.component.UIDataEx#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	@Override
	public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
		_attrs = StateHolderUtil.restoreList(context,this,values[1]);
		_rowAttrs = StateHolderUtil.restoreList(context,this,values[2]);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.xsp.component.UIDataEx#saveState(javax.faces.context.FacesContext)
	 */
	@Override
	public Object saveState(FacesContext context) {
        // Slot order is superclass state, table attributes, then row attributes, and restoreState
        // reads them in that same order.
        Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = StateHolderUtil.saveList(context,_attrs);
        values[2] = StateHolderUtil.saveList(context,_rowAttrs);
        return values;
	}

}
