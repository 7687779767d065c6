/*
 * Normalizes the value of a select-items component into something the standard renderer accepts.
 * String arrays, other object arrays, lists starting with a String, and XResult values become
 * SelectItem arrays, each string parsed by createSelectItem from
 * "label|value|description|disabled". A null value gives no items. SelectItem forms, collections
 * and maps pass through unchanged, and anything else becomes one item from its string form.
 * Pass-through attributes are kept and saved after the superclass state.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XResult;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

/**
 * Component <code>&lt;xp:selectItems&gt;</code>.
 */
public class UISelectItemsEx extends UISelectItems implements NamingContainer, FacesParentReliantComponent,FacesAttrsObject {
    /**
     * Shared empty result for null values, empty lists and XResults without values.
     */
    private static final SelectItem[] NO_ITEMS = new SelectItem[0];
    private static final char DELIM = '|';

    public static final String RENDERER_TYPE = "com.ibm.xsp.SelectItems";

    private List<Attr>        _attrs; // pass through attributes

    public UISelectItemsEx() {
        setRendererType(RENDERER_TYPE);
    }

    public Object getValue() {
        Object v = super.getValue();
        SelectItem[] a = convertToSelectItemArray(v);
        // A non-null array from the conversion is already final, including the shared empty array.
        if( a!=null ) {
            return a;
        }
        if( v==null ) {
            return NO_ITEMS;
        }
        // Check any acceptable type
        if( (v instanceof SelectItem[])
         || (v instanceof SelectItem)
         || (v instanceof Collection)
         || (v instanceof Map) ) {
            // Types the standard select-items handling understands are returned unchanged.
            return v;
        }
        // Try a convert to string as a single element
        String s = String.valueOf(v);
        a = new SelectItem[1];
        a[0] = createSelectItem(s);
        return a;
    }

    private SelectItem[] convertToSelectItemArray( Object v ) {
        SelectItem[] a = null;
        // Check the type of the value...
        if( v instanceof String[] ) {
            String[] s = (String[])v;
            a = new SelectItem[s.length];
            for( int i=0; i<s.length; i++ ) {
                a[i] = createSelectItem(s[i]);
            }
            return a;
        }
        // Other object arrays go through String.valueOf, so a null element becomes the text
        // "null"; SelectItem[] is excluded so getValue returns it as it is.
        if( (v instanceof Object[]) && !(v instanceof SelectItem[]) ) {
            Object[] objs = (Object[])v;
            a = new SelectItem[objs.length];
            for( int i=0; i<objs.length; i++ ) {
                a[i] = createSelectItem(String.valueOf(objs[i]));
            }
            return a;
        }
        if( v instanceof List ) {
            List list = (List)v;
            if( list.isEmpty() ) {
                a = NO_ITEMS;
            } else {
                // Only the first element decides: if it is a String every element is cast to
                // String, and a list starting with anything else returns null, so getValue passes
                // it through as a Collection.
                Object o = list.get(0);
                if( o instanceof String ) {
                    a = new SelectItem[list.size()];
                    for( int i=0; i<list.size(); i++ ) {
                        a[i] = createSelectItem((String)list.get(i));
                    }
                    return a;
                }
            }
        } else
        if( v instanceof XResult ) {
            // An XResult contributes its value strings; with none it yields no items.
            String[] dataColumn = ((XResult)v).getValues();
            if( dataColumn!=null ) {
                a = new SelectItem[dataColumn.length];
                for( int i=0; i<dataColumn.length; i++ ) {
                    a[i] = createSelectItem(dataColumn[i]);
                }
                return a;
            } else {
                a = NO_ITEMS;
            }
        }
        // null tells getValue to check the pass-through types instead.
        return a;
    }
    
    private SelectItem createSelectItem( String s ) {
        // String can either be
        //   value
        //   label|value
        //   label|value|description
        //   label|value|description|disabled    
        if( s.indexOf(DELIM)!=-1 ) {
            String[] v = StringUtil.splitString(s,DELIM);
            if(v.length>=4) {
                return new SelectItem(v[1],v[0],v[2],Boolean.valueOf(v[3]).booleanValue());
            }
            if(v.length==3) {
                return new SelectItem(v[1],v[0],v[2]);
            }
            return new SelectItem(v[1],v[0]);
        }
        // Without the delimiter the whole string serves as both value and label.
        return new SelectItem(s,s);
    }

	public void changedParent(FacesContext facesContext, UIComponent oldParent, UIComponent newParent) {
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
	public void setAttrs(List<Attr> attrList) {
		_attrs = attrList;
	}

	public Object saveState(FacesContext context) {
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
