/*
 * An abstract base for components that stand for plain HTML tags, adding a dojo type with its
 * attribute list plus extra markup attributes. The theme family is chosen by exact runtime class,
 * so only the listed concrete tag classes get one. Properties are read locally and then from a
 * binding, the lists grow lazily through their add methods, and state travels in four slots whose
 * order saveState and restoreState share.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.xp.XspDiv;
import com.ibm.xsp.component.xp.XspLineBreak;
import com.ibm.xsp.component.xp.XspParagraph;
import com.ibm.xsp.component.xp.XspSpan;
import com.ibm.xsp.component.xp.XspTable;
import com.ibm.xsp.component.xp.XspTableCell;
import com.ibm.xsp.component.xp.XspTableRow;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public abstract class UIComponentTag extends UIComponentBase implements ThemeControl,FacesDojoComponent,FacesAttrsObject {

    // Properties
    private String dojoType;
    private List<DojoAttribute> dojoAttributes;
    private List<Attr> _attrs;

    /**
     * Component family for all the tag component types.
     */
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.Tag";

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#_xspCleanTransientData()
	 */
	public void _xspCleanTransientData() {
		
	    // Shrinks the list's backing array to its size so the kept component holds no spare
	    // capacity; the cast requires an ArrayList, which is what addDojoAttribute creates.
	    if(null!=dojoAttributes) {
	        ((ArrayList<DojoAttribute>)dojoAttributes).trimToSize();
	    }
	}
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.stylekit.ThemeControl#getStyleKitFamily()
     */
    public String getStyleKitFamily() {
        // Classes are compared with ==, not instanceof, so a subclass of XspDiv, for example, gets
        // null rather than HtmlDiv.
        Class<?> clazz = this.getClass();
        if(clazz==XspDiv.class) {
            return "HtmlDiv";
        }
        if(clazz==XspLineBreak.class) {
            return "HtmlBr";
        }
        if(clazz==XspParagraph.class) {
            return "HtmlP";
        }
        if(clazz==XspSpan.class) {
            return "HtmlSpan";
        }
        if(clazz==XspTable.class) {
            return "HtmlTable";
        }
        if(clazz==XspTableCell.class) {
            return "HtmlTd";
        }
        if(clazz==XspTableRow.class) {
            return "HtmlTr";
        }
        // Any other tag class gets no theme family.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see javax.faces.component.UIComponent#getFamily()
     */
    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }


    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.dojo.FacesDojoComponent#getDojoType()
     */
    public String getDojoType() {
        if(null != dojoType) {
            return dojoType;
        }
        // A local dojo type takes priority; otherwise the dojoType binding is evaluated against
        // the current faces context on every call.
        ValueBinding vb = getValueBinding("dojoType");
        if(null!=vb) {
            return (String) vb.getValue(getFacesContext());
        }
        return null;
    }

    /* (non-Javadoc)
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
        // Created on first add; until then getDojoAttributes returns null unless a list was set.
        if(dojoAttributes==null) {
            dojoAttributes = new ArrayList<DojoAttribute>();
        }
        dojoAttributes.add(attribute);
    }

    /* (non-Javadoc)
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

	public void setAttrs( List<Attr> attrs ) {
		_attrs = attrs;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#saveState(javax.faces.context.FacesContext)
	 */
	public Object saveState(FacesContext context) {
        // Slot order must match restoreState: superclass state, dojo type, dojo attributes, then
        // markup attributes.
        Object values[] = new Object[4];
        values[0] = super.saveState(context);
        values[1] = dojoType;
        values[2] = StateHolderUtil.saveList(context, dojoAttributes);
        values[3] = StateHolderUtil.saveList(context, _attrs);
        return values;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.faces.component.UIComponentBase#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
        dojoType = (String)values[1];
        dojoAttributes = StateHolderUtil.restoreList(context,this,values[2]);
		_attrs = StateHolderUtil.restoreList(context,this,values[3]);
	}

}
