/*
 * Works as a non-rendering child component that turns its parent input control into a date/time
 * picker. When the helper is attached, setParent registers it with a UIInputEx parent and may
 * switch that parent's renderer type to PARENT_RENDERER_TYPE. It then walks up the ancestors to
 * the UIViewRootEx so the page turns on the Dojo theme. The Dojo type and attribute list held here
 * describe the widget, and getDojoComponent points the Dojo handling at the parent input rather
 * than at this helper. Both values travel through the view state in a three-slot array.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponentDelegate;
import com.ibm.xsp.renderkit.html_basic.InputRendererUtil;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Basic date time picker control.
 */
public class UIDateTimeHelper extends UIComponentBase implements ThemeControl, FacesDojoComponentDelegate {
    
    public static final String PARENT_RENDERER_TYPE = "com.ibm.xsp.DateTimeHelper";
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.dateTimeHelper";
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIDateTimeHelper";

    private String dojoType;
    private List<DojoAttribute> dojoAttributes;
    
    public UIDateTimeHelper() {
        // A null renderer type means this helper emits no markup itself; drawing is left to the
        // parent, whose renderer setParent may switch.
        setRendererType(null);
    }
    
    @Override
    public void setParent(UIComponent parent) {
        super.setParent(parent);
        if(parent instanceof UIInputEx) {
            ((UIInputEx)parent).setRendererComponent(this);
        }
        // InputRendererUtil decides for the current parent whether its renderer may be replaced;
        // when it may, the parent's renderer changes, not this component's.
        if(isChangeParentRenderer()) {
            parent.setRendererType(getParentRendererType());
        }
        UIComponent root = parent;
        // Climbs from the parent until a UIViewRootEx is found or the chain ends in null; if the
        // component isn't yet under such a root, no theme flag is set.
        while (!(root instanceof UIViewRootEx)) {
            if (root == null)
                break;
            root = root.getParent();
        }
        if (root instanceof UIViewRootEx) {
            UIViewRootEx viewRoot = (UIViewRootEx) root;
            viewRoot.setDojoTheme(true);
        }
    }
    
    /**
     * Dojo type and attributes are applied to the parent input, so the parent is returned as the
     * Dojo component.
     */
    public UIComponent getDojoComponent() {
        return getParent();
    }

    protected boolean isChangeParentRenderer() {
        return InputRendererUtil.isAllowChangeRendererToHelper(getParent());
    }
    
    public String getStyleKitFamily() {
        return "InputField.DateTimePicker";
    }
    
    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }
    
    public String getParentRendererType() {
        return PARENT_RENDERER_TYPE;
    }
    
    public String getDojoType() {
        // A locally set value wins over a value binding; with neither, null is returned.
        if(null != dojoType){
            return dojoType;
        }
        ValueBinding vb = getValueBinding("dojoType");
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    
    public void setDojoType(String dojoType) {
        this.dojoType = dojoType;
    }

    public List<DojoAttribute> getDojoAttributes() {
        return dojoAttributes;
    }

    /**
     * The list is created on the first add, so getDojoAttributes returns null until an attribute
     * is added or a list is set.
     */
    public void addDojoAttribute(DojoAttribute dojoAttibute) {
        if(dojoAttributes==null) {
            dojoAttributes = new ArrayList<DojoAttribute>();
        }
        dojoAttributes.add(dojoAttibute);
    }
    
    public void setDojoAttributes(List<DojoAttribute> dojoAttributes) {
        this.dojoAttributes = dojoAttributes;
    }

    @Override
    public Object saveState(FacesContext context) {
        // Slot order must match restoreState: superclass state, then dojoType, then the saved
        // attribute list.
        Object[] state = new Object[3];
        state[0] = super.saveState(context);
        state[1] = dojoType;
        state[2] = StateHolderUtil.saveList(context, dojoAttributes);
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object s) {
        Object[] state = (Object[]) s;
        super.restoreState(context, state[0]);
        dojoType = (String)state[1];
        dojoAttributes = StateHolderUtil.restoreList(context, this, state[2]);
    }    
}
