/*
 * Names a dojo module for the renderer registered under RENDERER_TYPE, with an optional condition.
 * Both values come from the field when it is set and otherwise from a value binding with the same
 * name. Two shared instances cover the parser and the client UI modules.
 */
package com.ibm.xsp.resource;

import com.ibm.xsp.complex.EncodableObject;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class DojoModuleResource extends AbstractResource implements EncodableObject {

	public static final String RENDERER_TYPE = "com.ibm.xsp.resource.DojoModule";

	/**
	 * Static instances are shared by every user, so changing them with a setter affects all pages
	 * that use them.
	 */
	public static final DojoModuleResource DOJO_PARSER = new DojoModuleResource("dojo.parser");
	public static final DojoModuleResource XSP_CLIENT_DOJO_UI = new DojoModuleResource("ibm.xsp.widget.layout.xspClientDojoUI");
	
	private String _name;
	private String _condition;
	
	public DojoModuleResource() {
		super();
		setRendererType(RENDERER_TYPE);
	}
	public DojoModuleResource(String name) {
		this();
		setName(name);
	}
	
	/**
	 * A set name takes priority over the "name" binding, and the result is null when neither is
	 * present.
	 */
	public String getName() {
		if(_name==null) {
			ValueBinding vb = getValueBinding("name");
			if(vb!=null) {
				return (String)vb.getValue(getFacesContext());
			}
		}
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public String getCondition() {
		if(_condition==null) {
			ValueBinding vb = getValueBinding("condition");
			if(vb!=null) {
				return (String)vb.getValue(getFacesContext());
			}
		}
		return _condition;
	}
	
	public void setCondition(String condition) {
		_condition = condition;
	}
	
    /**
     * The base state is in slot 0, followed by name and then condition, and restoreState reads
     * them back in the same order.
     */
    public Object saveState(FacesContext context) {
        Object[] values = new Object[3];
        values[0] = super.saveState(context);
        values[1] = _name;
        values[2] = _condition;
        return values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(context, values[0]);
        _name = (String)values[1];
        _condition = (String)values[2];
    }
    
    /**
     * Returns the resolved name, which can be null when no name or binding is set.
     */
    public String toString() {
    	return getName();
    }
}
