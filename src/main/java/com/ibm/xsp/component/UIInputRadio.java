/*
 * Radio button input that decides whether it is selected by comparing the submitted value with its
 * own selectedValue, falling back to a default-selected flag. Each getter prefers a locally set
 * value and otherwise evaluates a value binding of the same name. The boolean and int properties
 * use a companion _set flag, because a primitive cannot be null. The static helpers decide
 * selection and build the client-side group name.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A component similar to UIInput but with a different renderer.
 */
public class UIInputRadio extends UIInputEx implements FacesAttrsObject {

	public static final String RENDERER_TYPE = "com.ibm.xsp.Radio";

	private String _groupName;
	private int _skipContainers; // Naming containers to skip when building the client group name
	private boolean _skipContainers_set;
	private String _selectedValue; // Value of this radio when selected
	private boolean _defaultSelected;
	private boolean _defaultSelected_set;
  
	public UIInputRadio() {
		setRendererType(RENDERER_TYPE);
	}
 
	public String getStyleKitFamily() {
		return "RadioButton"; 
	}

	public String getGroupName() {
		// Only a null local name falls through to the binding. If there is no binding, null is
		// returned.
		if( this._groupName==null ) {
			ValueBinding vb = getValueBinding("groupName");
			if( vb!=null ) {
				return (String)vb.getValue(getFacesContext());
			}
		}
		return _groupName;
	}
	public void setGroupName(String _groupName) {
		this._groupName = _groupName;
	}
	
	public int getSkipContainers() {
		if( !_skipContainers_set ) {
			ValueBinding vb = getValueBinding("skipContainers");
			if( vb!=null ) {
				Object o = vb.getValue(getFacesContext());
				if( o!=null ) {
					// The binding result is unboxed as an Integer. A null result falls back to the
					// local field, which is 0 unless it was set.
					return (Integer)o;
				}
			}
		}
		return _skipContainers;
	}
	public void setSkipContainers(int _skipContainers) {
		this._skipContainers = _skipContainers;
		this._skipContainers_set = true;
	}
	
	public boolean isDefaultSelected() {
		if( _defaultSelected_set ) {
			return _defaultSelected;
		}
        ValueBinding vb = getValueBinding("defaultSelected");
        if( vb!=null ) {
	        Object o = vb.getValue(getFacesContext());
	        if( o!=null ) {
	        	return (Boolean)o;
	        }
        }
        return false;
	}
    public void setDefaultSelected(boolean value) {
        this._defaultSelected = value;
        this._defaultSelected_set = true;
    }

    
    public void setDefaultValue(Object value) {
    	// Marks this radio default-selected only when the given value equals selectedValue. The
    	// value must not be null, and a null selectedValue gives false.
    	setDefaultSelected( value.equals(getSelectedValue()) );
    }
    public Object getDefaultValue() {
    	return isDefaultSelected() ? getSelectedValue() : null;
    }

    public String getSelectedValue() {
        if( this._selectedValue==null ) {
            ValueBinding vb = getValueBinding("selectedValue");
            if( vb != null ) {
                return (String)vb.getValue(getFacesContext());
            }
        }
        return this._selectedValue;
    }
    public void setSelectedValue( String value ) {
        this._selectedValue = value;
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
	public Object saveState(FacesContext context) {
		// The slot order must match restoreState exactly: superclass state, group name, selected
		// value, the two default-selected fields, the skip-containers flag then its count, and
		// finally the attr list.
		Object values[] = new Object[1+1+1+1+1+1+1+1];
		values[0] = super.saveState(context);
		values[1] = _groupName;
		values[2] = _selectedValue;
		values[3] = _defaultSelected;
		values[4] = _defaultSelected_set;
		values[5] = _skipContainers_set;
		values[6] = _skipContainers;
		values[7] = StateHolderUtil.saveList(context, this._attrs);
		return values;
	}
	@Override
	@SuppressWarnings("unchecked")
	public void restoreState(FacesContext context, Object state) {
		Object values[] = (Object[]) state;
		super.restoreState(context,values[0]);
		_groupName = (String)values[1];
		
		_selectedValue = (String)values[2];
		_defaultSelected = (Boolean)values[3];
		_defaultSelected_set = (Boolean)values[4];
		_skipContainers_set = (Boolean)values[5];
		_skipContainers = (Integer)values[6];
		this._attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, values[7]);
	}
 
	/**
	 * A static method to test if a radio component is selected.
	 */
	public static boolean isSelected(FacesContext context, UIComponent component) {
		if( component instanceof UIInputRadio ) {
			UIInputRadio c = (UIInputRadio)component;
	    	// A non-null converted value, even an empty one, decides selection by string equality
	    	// with selectedValue. Only a null falls back to the default flag.
	    	String value = FacesUtil.convertValue(context, c);
	    	if( value!=null ) {
	    		return value.equals( c.getSelectedValue() );
	    	}
	    	return c.isDefaultSelected();
		}
		return false;
	}
	
	public static String getClientGroupName(FacesContext context, UIComponent component) {
		if( component instanceof UIInputRadio ) {
			UIInputRadio c = (UIInputRadio)component;
			String groupName = c.getGroupName();
			int skipContainers = c.getSkipContainers();
			String clientGroupName;
			// Without a group name, each radio's own client id is its group, so it forms a group
			// by itself.
			if( groupName==null ) {
				clientGroupName = c.getClientId(context);
			}else {
				// With a group name, radios that share it under the same naming container get one
				// name. For example, a container client id of "view:form" and group "g" give
				// "view:form:g". skipContainers is passed along to choose which container is used.
				UIComponent parent = (UIComponent) FacesUtil.getNamingContainer(c, skipContainers);
				clientGroupName = parent.getClientId(context)+ ":" + groupName;
			}
			return clientGroupName;
		}
		return null;
	}
}
