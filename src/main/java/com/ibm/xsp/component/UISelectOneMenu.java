/*
 * A single-select drop-down menu that sets the menu renderer after its parent constructor runs. It
 * keeps a lazily created list of extra attributes. Its saved state is a two-slot array: superclass
 * state in slot 0, the saved attribute list in slot 1.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

public class UISelectOneMenu extends UISelectOneEx implements FacesAttrsObject {

    // Component Type
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UISelectOneMenu";
    
    // Render type
    public static final String RENDERER_TYPE = "javax.faces.Menu";
    
    
    // Attributes
    private List<Attr> _attrs;
    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr a) {
        if(null==_attrs) {
            // The list is created on the first add, so getAttrs returns null until then.
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> attrs) {
        this._attrs = attrs;
    }
    

    public UISelectOneMenu() {
        super();
        // Set after super(), so this renderer type overrides any that parent constructors assign.
        setRendererType(RENDERER_TYPE);
    }

    public void restoreState(FacesContext context, Object state ) {
        Object[] values = (Object[]) state;
        // restoreState must read the slots in the order saveState writes them.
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
