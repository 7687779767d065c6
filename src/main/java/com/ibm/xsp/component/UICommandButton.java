/*
 * A command button that adds a button type, a dojo type with its attributes, and extra markup
 * attributes to the command behaviour inherited from its superclass. Its theme family comes from
 * the first onclick event handler among its children, so the button's look follows what that
 * handler submits. The type and dojo type are read locally first and then from a value binding.
 * The two lists grow lazily through their add methods, and all four values travel through
 * saveState and restoreState in a fixed slot order.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class UICommandButton extends UICommandEx2 implements FacesDojoComponent, ThemeControl, FacesAttrsObject {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UICommandButton";

    /**
	 * Value used to define a submit button (Type=submit). 
	 */
	public static final String TYPE_SUBMIT    = "submit";

	/**
	 * Value used to define a reset button (Type=reset). 
	 */
	public static final String TYPE_RESET     = "reset";
	
	/**
	 * Value used to define a button with no action (Type=button). 
	 */
	public static final String TYPE_BUTTON    = "button";	
	
    /**
     * The default type equals the plain button value; getType itself does not fall back to it.
     */
    public static final String TYPE_DEFAULT = TYPE_BUTTON; 

	// Properties
	private String type;
    
    private String dojoType;
    private List<DojoAttribute> dojoAttributes;
    
    private List<Attr> _attrs; 


	/**
	 * Picks the theme family from the onclick event handler, if any.
	 */
	public String getStyleKitFamily() {
		// For the first child onclick handler: submit and save without immediate gives
		// Button.Submit, submit and save with immediate gives Button.Command, submit and immediate
		// without save gives Button.Cancel, and any other onclick handler gives Button.Command.
		// For example, submit true, save false, immediate true maps to Button.Cancel.
		if(getChildCount()>0) {
			List<UIComponent> children = TypedUtil.getChildren(this);
			for( UIComponent child : children ){
				// The method returns as soon as it meets an onclick handler, so later onclick
				// handlers are never consulted.
				if( child instanceof UIEventHandler ) {
					UIEventHandler evt = (UIEventHandler)child;
					if( StringUtil.equals(evt.getEvent(),"onclick") ) {
						if(evt.isSubmit()) {
							if(evt.isSave()) {
								if(!evt.isImmediate()) {
								    return "Button.Submit";
								}
								return "Button.Command";
							}
							if(evt.isImmediate()) {
								return "Button.Cancel";
							}
						}
						return "Button.Command";
					}
				}
			}
		}
		// Reached when there are no children or none of them is an onclick event handler.
		return "Button.Command";
	}

	public String getType() {
		if(null!=type) {
		    return type;
		}
		ValueBinding vb = getValueBinding("type");
		if(null!=vb) {
		    return (String)vb.getValue(getFacesContext());
		}
		// At this point type is null, so the result is null when neither a local value nor a
		// binding exists.
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.xsp.dojo.FacesDojoComponent#getDojoType()
	 */
	public String getDojoType() {
		if(null!=dojoType) {
		    return dojoType;
		}
		ValueBinding vb = getValueBinding("dojoType");
		if(null!=vb) {
		    return (String)vb.getValue(getFacesContext());
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.xsp.dojo.FacesDojoComponent#setDojoType(java.lang.String)
	 */
	public void setDojoType(String dojoType) {
	    this.dojoType = dojoType;
	}

    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.dojo.FacesDojoComponent#getDojoAttributes()
     */
    public List<DojoAttribute> getDojoAttributes() {
        return dojoAttributes;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.dojo.FacesDojoComponent#addDojoAttribute(com.ibm.xsp.dojo.DojoAttribute)
     */
    public void addDojoAttribute(DojoAttribute attribute) {
        // The list is created on first add, so getDojoAttributes returns null until something is
        // added or a list is set.
        if(dojoAttributes==null) {
            dojoAttributes = new ArrayList<DojoAttribute>();
        }
        dojoAttributes.add(attribute);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.dojo.FacesDojoComponent#setDojoAttributes(java.util.List)
     */
    public void setDojoAttributes(List<DojoAttribute> dojoAttributes) {
        this.dojoAttributes = dojoAttributes;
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
	/**
	 * Stores the caller's list object itself, so later changes the caller makes to it show up
	 * here.
	 */
	public void setAttrs( List<Attr> attrs ) {
		_attrs = attrs;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#saveState(javax.faces.context.FacesContext)
	 */
	public Object saveState(FacesContext context) {
        // Slot order must match restoreState; the two lists go through StateHolderUtil instead of
        // being stored directly.
        Object values[] = new Object[5];
        values[0] = super.saveState(context);
        values[1] = type;
        values[2] = dojoType;
        values[3] = StateHolderUtil.saveList(context, dojoAttributes);
        values[4] = StateHolderUtil.saveList(context, _attrs);
        return values;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
        type  = (String)values[1];
        dojoType = (String)values[2];
        dojoAttributes = StateHolderUtil.restoreList(context,this,values[3]);
        _attrs = StateHolderUtil.restoreList(context,this,values[4]);
	}

}
