/*
 * A command component for one element of a pager, such as a first, next or status item, chosen by
 * its type string. Its theme family name joins a base family (PagerControl.Pager, or PagerControl
 * plus the parent UIPager's themeId) with a suffix picked from the type by a case-insensitive
 * match. The type and attribute list are local fields, saved and restored with the superclass
 * state as a three-slot array. The constructor clears the renderer type.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
*  XPages Pager Control
* <p>
*/
public class UIPagerControl extends UICommand implements ThemeControl, FacesAttrsObject {

    /**
     * API Component Type and Family Strings
     */
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIPagerControl";               //$NON-NLS-1$
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.PagerControl";             //$NON-NLS-1$
    
    /**
     * Available pager control types.
     */
    public static final String TYPE_FIRST               = "first";            //$NON-NLS-1$
    public static final String TYPE_FIRSTIMAGE          = "firstimage";       //$NON-NLS-1$
    public static final String TYPE_FIRSTARROW          = "firstarrow";       //$NON-NLS-1$
    public static final String TYPE_LAST                = "last";             //$NON-NLS-1$
    public static final String TYPE_LASTIMAGE           = "lastimage";        //$NON-NLS-1$
    public static final String TYPE_LASTARROW           = "lastarrow";        //$NON-NLS-1$
    public static final String TYPE_NEXT                = "next";             //$NON-NLS-1$
    public static final String TYPE_NEXTIMAGE           = "nextimage";        //$NON-NLS-1$
    public static final String TYPE_NEXTARROW           = "nextarrow";        //$NON-NLS-1$
    public static final String TYPE_PREVIOUS            = "previous";         //$NON-NLS-1$
    public static final String TYPE_PREVIOUSIMAGE       = "previousimage";    //$NON-NLS-1$
    public static final String TYPE_PREVIOUSARROW       = "previousarrow";    //$NON-NLS-1$
    public static final String TYPE_GROUP               = "group";            //$NON-NLS-1$
    public static final String TYPE_STATUS              = "status";           //$NON-NLS-1$
    public static final String TYPE_GOTO                = "goto";             //$NON-NLS-1$
    public static final String TYPE_SEPARATOR           = "separator";        //$NON-NLS-1$
    public static final String TYPE_SEPARATORPAGE       = "separatorpage";    //$NON-NLS-1$
    
    /**
     * Local type, compared against the TYPE_ constants ignoring case, so "NEXT" maps the same way
     * as "next".
     */
    private String type;
    private List<Attr> _attrs;
    
    public String getStyleKitFamily() {
        // Default base, used when the parent is not a UIPager or has no themeId.
        String family = "PagerControl.Pager";                                                    // default family
        // Only a UIPager parent can supply a theme; a control placed anywhere else keeps the
        // default base.
        UIComponent parent = getParent(); 
        if (parent instanceof UIPager) {
            // themeId is cast to String, and an empty value keeps the default base. For example,
            // themeId "Mini" with type "next" gives PagerControl.Mini.Next.
            Object theme = parent.getAttributes().get("themeId"); //$NON-NLS-1$
            if (StringUtil.isNotEmpty((String)theme)) {
                family = "PagerControl."+theme;                                                // check if we have a theme defined
            }
        }
        // The type comes from the local value or the type binding, so a bound type changes the
        // family with its value.
        String type = getType();
        // Checks run in a fixed order and the first match returns. Each suffix is the type with
        // its first letter upper-cased: "previousarrow" gives ".Previousarrow".
        if (StringUtil.isNotEmpty(type)) {
            if (type.equalsIgnoreCase(TYPE_FIRST)) {
                return family+".First";           // first                                                       //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_FIRSTIMAGE)) {
                return family+".Firstimage";      // firstimage                                                  //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_FIRSTARROW)) {
                return family+".Firstarrow";      // firstarrow                                                  //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_PREVIOUS)) {
                return family+".Previous";        // previous                                                    //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_PREVIOUSIMAGE)) {
                return family+".Previousimage";   // previousimage                                               //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_PREVIOUSARROW)) {
                return family+".Previousarrow";   // previousarrow                                               //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_NEXT)) {
                return family+".Next";            // next                                                        //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_NEXTIMAGE)) {
                return family+".Nextimage";       // nextimage                                                   //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_NEXTARROW)) {
                return family+".Nextarrow";       // nextarrow                                                   //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_LAST)) {
                return family+".Last";            // last                                                        //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_LASTIMAGE)) {
                return family+".Lastimage";       // lastimage                                                   //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_LASTARROW)) {
                return family+".Lastarrow";       // lastarrow                                                   //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_GROUP)) {
                return family+".Group";           // group                                                       //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_STATUS)) {
                return family+".Status";          // status                                                      //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_GOTO)) {
                return family+".Goto";            // goto                                                        //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_SEPARATOR)) {
                return family+".Separator";       // separator                                                   //$NON-NLS-1$
            }
            if (type.equalsIgnoreCase(TYPE_SEPARATORPAGE)) {
                return family+".Separatorpage";   // separatorpage                                               //$NON-NLS-1$
            }
        }
        
        // An empty or unknown type returns the base family with no suffix.
        return family;
    }
    
    public String getType() {
        // Local type first, then the type binding, else null.
        if(type!=null) return type;
        ValueBinding vb = getValueBinding("type"); //$NON-NLS-1$
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UIPagerControl() {
        // With a null renderer type, JSF looks up no renderer and the component's own encode
        // methods are used.
        setRendererType(null);
    }
    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr a) {
        // Created on the first add, so getAttrs returns null until an attribute is added or a list
        // is set.
        if(_attrs==null) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> a) {
        _attrs = a;
    }
    
    //
    // State holder
    //  
    public void    restoreState(FacesContext context, Object state) {
        // Slots are read in the order saveState writes them: superclass state, type, attributes.
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        type = (String)values[1];
        _attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, values[2]);
    }
    public Object saveState( FacesContext context) {
        Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = type;
        // The attribute list goes through StateHolderUtil so that restoreState can rebuild it
        // against this component.
        values[2] = StateHolderUtil.saveList(context, _attrs);
        return values;
    }
}
