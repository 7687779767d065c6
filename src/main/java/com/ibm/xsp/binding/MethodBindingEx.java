/*
 * Abstract base for method bindings that carry extra context: the owning component, parameter
 * names, a source reference id, a parent action group and named value bindings. Subclasses inherit
 * state saving as a four-slot array. The component is saved as a restore id and looked up again on
 * restore. The value bindings are restored only after it, because they are given the restored
 * component. The parent action group and the transient flag are not saved.
 */
package com.ibm.xsp.binding;

import com.ibm.xsp.actions.ActionGroup;
import com.ibm.xsp.complex.ValueBindingObject;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * <p>
 *  In addition to {@link ComponentBindingObject} this class provides
 *  extra features, like value binding support.
 * </p>
 */
public abstract class MethodBindingEx extends MethodBinding implements ComponentBindingObject,
        ValueBindingObject, StateHolder {
    
    /**
     * Global switch read by setSourceReferenceId; while it is false, calls there are ignored and
     * the id keeps its earlier value, which is null for a new instance.
     */
    public static boolean ENABLE_SOURCEID = true;

    private UIComponent _component;
    private String[] _paramNames;
    private String _sourceReferenceId;
    private Map<String, ValueBinding> _valueBindings;
    private boolean _isTransient;

    // The parent action group.
    private ActionGroup _parent;

    public String[] getParamNames() {
        return _paramNames;
    }

    public void setParamNames(String[] paramNames) {
        _paramNames = paramNames;
    }   

    public String getSourceReferenceId() {
        return _sourceReferenceId;
    }

    public void setSourceReferenceId(String sourceReferenceId) {
        if( ENABLE_SOURCEID ) {
            _sourceReferenceId = sourceReferenceId;
        }
    }   

    /**
     * Return the parent action group.
     * @return ActionGroup
     */
    public ActionGroup getParent() {
        return _parent;
    }

    /**
     * Set the parent action group.
     * @param parent the parent action group.
     */
    public void setParent(ActionGroup parent) {
        _parent = parent;
    }

    /**
     * Returns the context bound to the current thread rather than one held by this binding.
     */
    protected final FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }

    protected String normalizePageName(FacesContext context, String pageName) {
        return FacesUtil.normalizePageName(context, pageName);
    }

    ////////////////////////////////////////////////////////////////////////////
    // ComponentBindingObject implementation
    public void setComponent(UIComponent component) {
        _component = component;
    }
    public UIComponent getComponent() {
        return _component;
    }
            
    public ValueBinding getValueBinding(String name) {
        if(_valueBindings!=null) {
            return _valueBindings.get(name);
        }
        return null;
    }
    public void setValueBinding(String name, ValueBinding vb) {
        // The map is created on the first setValueBinding, so getValueBinding returns null for
        // every name until then; a load factor of 2 lets this small table hold more entries than
        // buckets before resizing.
        if(_valueBindings==null) {
            _valueBindings = new HashMap<String, ValueBinding>(5,2f);
        }
        _valueBindings.put(name, vb);
    }
        
    ////////////////////////////////////////////////////////////////////////////
    // StateHolder Interface
    public boolean isTransient() {
        return _isTransient;
    }
    public void setTransient(boolean isTransient) {
        _isTransient = isTransient;        
    }
    
    
    public Object saveState(FacesContext context) {
        // Slot 0 holds the source id, slot 1 the parameter names, slot 2 the component's restore
        // id and slot 3 the saved value bindings; restoreState reads them back by the same
        // positions.
        Object[] state = new Object[4];
        state[0] = _sourceReferenceId;
        state[1] = _paramNames;
        state[2] = FacesUtil.getRestoreId(context, _component);
        state[3] = StateHolderUtil.saveValueBindings(context,_valueBindings);
        return state;
    }
    
    public void restoreState(FacesContext context, Object savedState) {
        Object[] state = (Object[]) savedState;
        _sourceReferenceId = (String) state[0];
        _paramNames = (String[])state[1];
        _component = FacesUtil.findRestoreComponent(context,(String)state[2]);
        _valueBindings = StateHolderUtil.restoreValueBindings(context,getComponent(),state[3]);
    }
}
