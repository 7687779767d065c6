/*
 * A multi-select checkbox group that sets the checkbox renderer in its constructor and carries a
 * list of extra attributes. The list is created on the first addAttr. Its saved form sits in slot
 * 1 of a two-slot state array, after the superclass state in slot 0.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

public class UISelectManyCheckbox extends UISelectManyEx implements FacesAttrsObject {
    
    public static String      COMPONENT_TYPE = "com.ibm.xsp.UISelectManyCheckbox";
    public static String      RENDERER_TYPE = "javax.faces.Checkbox";
    
    
    // Attributes
    private List<Attr> _attrs;
    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr a) {
        // Creating the list on demand leaves getAttrs returning null until the first attribute
        // arrives.
        if(null==_attrs) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> attrs) {
        this._attrs = attrs;
    }

    
    public UISelectManyCheckbox() {
        // The renderer type is read from RENDERER_TYPE each time an instance is constructed.
        setRendererType(RENDERER_TYPE);
    }
    public void restoreState(FacesContext context, Object state ) {
        // The slots are read in the same order saveState writes them: superclass state, then
        // attributes.
        Object[] values = (Object[]) state;
        super.restoreState( context, values[0] );
        _attrs = (List<Attr>)StateHolderUtil.restoreList(context, this, values[1]);
    }
    public Object saveState(FacesContext context) {
        Object values[] = new Object[2];
        values[0] = super.saveState(context);
        values[1] = StateHolderUtil.saveList(context, _attrs);
        return values;
    }
}
