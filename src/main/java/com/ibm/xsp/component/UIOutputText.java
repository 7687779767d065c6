/*
 * A computed-text component that, when a for target is set, builds an XspOutputLabel in its place
 * during page building. The label takes this component's position among the parent's children, and
 * this component moves under the label. With no for value it builds through the superclass as
 * usual. The for value and attribute list are kept as fields and saved and restored as a
 * three-slot array, with the superclass state in slot 0.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.xp.XspOutputLabel;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class UIOutputText extends UIOutputEx implements FacesComponent, FacesAttrsObject {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIOutputText"; //$NON-NLS-1$

    private String _for;
    private List<Attr> _attrs;

    public String getStyleKitFamily() {
        return "Text.ComputedField"; //$NON-NLS-1$
    }

    public String getFor() {
        // A locally set value wins; the for binding is evaluated only when no local value exists.
        if(_for!=null) return _for;
        ValueBinding vb = getValueBinding("for"); //$NON-NLS-1$
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setFor(String _for) {
        this._for = _for;
    }

    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr a) {
        // The list is created lazily, so getAttrs returns null until an attribute is added or a
        // list is set.
        if(_attrs==null) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> a) {
        _attrs = a;
    }

    
    public void initBeforeContents(FacesContext context) throws FacesException {
        super.initBeforeContents(context);
    }

    public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
        String name = getFor();
        if(name!=null) {
            // create an XspOutputLabel instead
            XspOutputLabel label = new XspOutputLabel();
            label.setFor(name);
            // Copying the binding as well as the resolved name keeps the expression on the label,
            // not only today's value.
            label.setValueBinding("for", getValueBinding("for")); //$NON-NLS-1$ //$NON-NLS-2$
            builder.buildAll(context,label,true);
            
            // update the parent.
            List<UIComponent> parentChildren = TypedUtil.getChildren(getParent());
            // The label is inserted at this component's old index so the order of the siblings is
            // unchanged.
            int pos = parentChildren.indexOf(this);
            parentChildren.remove(this);
            parentChildren.add(pos, label);
            // and then add the this as child of the label
            List<UIComponent> labelChildren = TypedUtil.getChildren(label);
            // This runs after the removal above, so the component ends up only under the label.
            labelChildren.add(this);
            
        } else {
            super.buildContents(context, builder);
        }
    }
    
    public void initAfterContents(FacesContext context) throws FacesException {
        super.initAfterContents(context);
    }
    
    public Object saveState(FacesContext context) {
        // Slot order must match restoreState: 0 superclass state, 1 for, 2 saved attribute list.
        Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = _for;
        values[2] = StateHolderUtil.saveList(context, _attrs);
        return values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[])state;
        super.restoreState(context, values[0]);
        _for = (String)values[1];
        _attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, values[2]);
    }
}
