/*
 * Produces the script for an XSP.publishEvent call whose value is one column of the current row of
 * the enclosing view panel. Name, column name and type use the same field-then-binding lookup and
 * four-slot state array as the property publish action. invoke finds the nearest UIViewPanel
 * ancestor, reads the row data of its data model, and takes the column from a ViewRowData or a
 * Map. It then passes name, value and type to ComponentPublishPropertyAction.generatePublishEvent.
 */
package com.ibm.xsp.actions.client;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.component.UIViewPanel;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.ViewRowData;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * Creates a client-side action that generates an <code>XSP.publishEvent()</code> call using the value of a given View Panel column.
 */
public class ComponentPublishViewColumnAction extends AbstractClientSimpleAction {
	
	// The property name and column name
	private String _name;
	/**
	 * Key used to read the value from the row, either as a ViewRowData column or as a Map key.
	 */
	private String _columnName;
	// The expected Javascript type
	private String _type;

	public ComponentPublishViewColumnAction() {
	}

	public String getName() {
		if(_name==null) {
			ValueBinding vb = getValueBinding("name");
			if(vb!=null) {
				return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getColumnName() {
		if(_columnName==null) {
			ValueBinding vb = getValueBinding("columnName");
			if(vb!=null) {
				return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _columnName;
	}

	public void setColumnName(String name) {
		_columnName = name;
	}
	
	public String getType() {
		if(_type==null) {
			ValueBinding vb = getValueBinding("type");
			if(vb!=null) {
				return (String)vb.getValue(FacesContext.getCurrentInstance());
			}
		}
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	/**
	 * Slot 0 holds the superclass state, then name, column name and type; restoreState reads the
	 * same order.
	 */
	public Object saveState(FacesContext context) {
		Object[] values = new Object[4];
		values[0] = super.saveState(context);
		values[1] = _name;
		values[2] = _columnName;
		values[3] = _type;
		return (Object) values;
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		_name = (String)values[1];
		_columnName = (String)values[2];
		_type = (String)values[3];
	}

	// =======================================================================
	// Main implementation
	// =======================================================================
	
	public Object invoke(FacesContext context, Object[] params) throws EvaluationException,
			MethodNotFoundException {
        StringBuilder buffer = new StringBuilder(256);
        
        // Both are read before the panel lookup, so their bindings are evaluated even when no
        // panel is found.
        String publishName = getName();
        String columnName = getColumnName();

        // Calculate the value
        Object columnValue;
        {
        	// Find the view panel
    		UIViewPanel viewPanel = getViewPanel(getComponent());
    		// Get the row data - it can be anything
    		Object rowData = viewPanel.getDataModel().getRowData();
    		// Read the column from a ViewRowData or from a map passed as rowData
    		if(rowData instanceof ViewRowData) {
    			// A null result is still published and is then coerced by type, for example false
    			// for boolean or 0 for number.
    			columnValue = ((ViewRowData)rowData).getColumnValue(columnName);
    		}
    		else if(rowData instanceof Map) {
    			columnValue = ((Map)rowData).get(columnName);
    		}
    		else {
    			// Any other row object, including null, has no named columns and ends the action
    			// with an error.
    			throw new FacesExceptionEx(StringUtil.format(ResourceHandler.getString("ComponentPublishViewColumnAction.Thedatasourcedoesnotsupportnamedc"), new Object[0])); //$NON-NLS-1$
    		}
        }
        
        ComponentPublishPropertyAction.generatePublishEvent(buffer, publishName, columnValue, getType());

        return buffer.toString();
	}
	
	/**
	 * Public and static so other code can locate the enclosing panel. The search includes the
	 * starting component itself. When no panel is found, including when fromComponent is null, it
	 * throws rather than returning null.
	 */
	public static UIViewPanel getViewPanel(UIComponent fromComponent) {
		UIComponent c=fromComponent;
		while(c!=null) {
			if(c instanceof UIViewPanel) {
				return (UIViewPanel)c;
			}
			c = c.getParent();
		}
		throw new EvaluationException(StringUtil.format(ResourceHandler.getString("ComponentPublishViewColumnAction.Thepublishviewcolumnsimpleactioni"), new Object[0])); //$NON-NLS-1$
	}

}
