/*
 * Keeps a map from property name to value binding, created only when the first binding arrives,
 * along with the component the object belongs to. That component is passed to every binding that
 * is itself a ComponentBindingObject, both when the binding is added and when the component is set
 * later. saveState writes only the bindings, because the component field is transient.
 * restoreState hands over whatever component is set at that moment. Subclasses put their own
 * fields beside the result of super.saveState.
 */
package com.ibm.xsp.complex;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.util.StateHolderUtil;

/**
 * Base of the complex property objects of the page tags (converters, validators, data sources,
 * attributes ...): any property may be a value binding, and the object knows the component it
 * belongs to. Its state is saved with the component's.
 */
public class ValueBindingObjectImpl implements ValueBindingObject, ComponentBindingObject, StateHolder {

    private Map<String, ValueBinding> _bindings;
    private transient UIComponent _component;
    private boolean _transient;

    public ValueBinding getValueBinding(String name) {
        return _bindings != null ? _bindings.get(name) : null;
    }

    public void setValueBinding(String name, ValueBinding binding) {
        // A null binding removes the entry instead of storing null, and never creates the map.
        if (binding == null) {
            if (_bindings != null) {
                _bindings.remove(name);
            }
            return;
        }
        if (_bindings == null) {
            _bindings = new HashMap<String, ValueBinding>();
        }
        _bindings.put(name, binding);
        // A binding added before any component is known gets the component later, through
        // setComponent.
        if (binding instanceof ComponentBindingObject && _component != null) {
            ((ComponentBindingObject) binding).setComponent(_component);
        }
    }

    public UIComponent getComponent() {
        return _component;
    }

    public void setComponent(UIComponent component) {
        _component = component;
        if (_bindings != null) {
            for (ValueBinding vb : _bindings.values()) {
                if (vb instanceof ComponentBindingObject) {
                    ((ComponentBindingObject) vb).setComponent(component);
                }
            }
        }
    }

    protected FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }

    public Object saveState(FacesContext context) {
        return StateHolderUtil.saveValueBindings(context, _bindings);
    }

    public void restoreState(FacesContext context, Object state) {
        _bindings = StateHolderUtil.restoreValueBindings(context, _component, state);
    }

    public boolean isTransient() {
        return _transient;
    }

    public void setTransient(boolean transientValue) {
        _transient = transientValue;
    }
}
