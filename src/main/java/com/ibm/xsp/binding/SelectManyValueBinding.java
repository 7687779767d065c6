/*
 * Wraps a delegate binding so that a multi-select component always sees a collection. getValue
 * reads the delegate and, when the result is a single object, puts it into a one-entry array or
 * list chosen from the delegate's declared type. getType reports a matching collection type.
 * Writes, the read-only test and the expression string go straight to the delegate. Only the
 * delegate is saved as state, and restoreState rebuilds it with whatever component is set at that
 * moment.
 */
package com.ibm.xsp.binding;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.util.StateHolderUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * Value binding that wraps single values resolved from the specified delegate into
 * an array or list of selected values.
 */
public class SelectManyValueBinding extends ValueBinding implements StateHolder, ComponentBindingObject {
    
	/**
	 * Every forwarded call uses this binding without a null check; the no-argument constructor
	 * leaves it null until restoreState supplies one.
	 */
	private ValueBinding delegate;
    private UIComponent component;
    private boolean _isTransient;
    
    public SelectManyValueBinding() {
    }
    public SelectManyValueBinding(UIComponent component, ValueBinding delegate) {
    	this.component = component;
    	this.delegate = delegate;
    }
	
	public String getExpressionString() {
		return delegate.getExpressionString();
	}

	/**
	 * The delegate's type is kept only when it is already an array or a List, so a String property
	 * reports List and a String[] property reports String[]. A null type also falls back to List.
	 */
	public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException {
		Class type = delegate.getType(context);
		if(type!=null && (type.isArray() || List.class.isAssignableFrom(type))) {
			return type;
		}
		return List.class;
	}
	
	public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
		Object value = delegate.getValue(context);
		if(value == null) {
			return null;
		}
		if(value.getClass().isArray() || (value instanceof List<?>)) {
			return value;
		}
		// The delegate's declared type, not the runtime class of the value, picks the wrapper. For
		// example, type String[] with value "a" gives a new String[] holding "a".
		Class type = delegate.getType(context);
		// Array? Create a new array with 1 entry, and set it's value
		if(type!=null && type.isArray()) {
			Object array = Array.newInstance(type.getComponentType(), 1);
			Array.set(array, 0, value);
			return array;
		}
		// Concrete list class: create an instance of it holding the value
		if(type!=null && List.class.isAssignableFrom(type) && !type.isInterface()) {
			// A concrete type such as LinkedList is built through its no-argument constructor. If
			// that fails, createInstance returns null and the code drops to the ArrayList below,
			// as it also does for the List interface itself.
			List list = createInstance(type);
			if(list!=null) {
				list.add(value);
				return list;
			}
		}
		// Otherwise, wrap the value in an ArrayList
		List<Object> l = new ArrayList<Object>();
		l.add(value);
		return l;
	}
	/**
	 * Returns null instead of throwing when the class can't be instantiated, and logs the cause
	 * only when component debug tracing is on.
	 */
	private List<Object> createInstance(Class<?> listClass) {
		try {
			return (List<Object>) listClass.newInstance();
		} catch (InstantiationException e) {
			if(CoreLogger.COMPONENTS.isTraceDebugEnabled()) {
				CoreLogger.COMPONENTS.traceDebugp(this, "createInstance", e, "Could not create an instance of the expected list class", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IllegalAccessException e) {
			if(CoreLogger.COMPONENTS.isTraceDebugEnabled()) {
				CoreLogger.COMPONENTS.traceDebugp(this, "createInstance", e, "Could not create an instance of the expected list class", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}

	public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException {
		return delegate.isReadOnly(context);
	}
	public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException {
		delegate.setValue(context, value);
	}


	public boolean isTransient() {
        return _isTransient;
    }

    public void setTransient(boolean transientValue) {
        _isTransient = transientValue;
    }

    public Object saveState(FacesContext context) {
		return StateHolderUtil.saveValueBinding(context, delegate);
    }
    public void restoreState(FacesContext context, Object state) {
    	// The component is not part of the saved state, so it has to be set, through the
    	// two-argument constructor or setComponent, before this runs if the restored delegate
    	// needs it.
    	this.delegate = StateHolderUtil.restoreValueBinding(context, getComponent(), state);
    }
    
	public UIComponent getComponent() {
	    return component;
    }
	public void setComponent(UIComponent component) {
	    this.component = component;
    }
}
