package com.ibm.xsp.binding;

import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;

/**
 * Superclass for value bindings that are read-only.
 * <p>
 * Calls to <code>setValue</code> will always throw a <code>EvaluationException</code>.
 * Calls to <code>isReadOnly</code> will always return <code>true</code>.
 * Calls to getType will always return <code>java.lang.Void</code>.
 * </p><p>
 * <code>saveState</code> saves no state and <code>restoreState</code> does nothing.
 * </p><p>
 * The <code>getValue</code> method is abstract.
 * </p>
 * <p>
 * This class is not thread safe.
 */
public abstract class ReadOnlyValueBinding extends ValueBinding implements StateHolder {

	
	// Transient flag
	private boolean _isTransient;
	
	public ReadOnlyValueBinding() {
	}
	
	public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException {
		// Every write is rejected, whatever the value; callers should test isReadOnly first rather
		// than rely on this exception.
		throw new EvaluationExceptionEx(ResourceHandler.getString("ReadOnlyValueBinding.Valuebindingisreadonly"), this); //$NON-NLS-1$
	}

	public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException {
		return true;
	}
	
	public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException {
		// Void signals that no assignable type exists, matching the read-only contract.
		return Void.class;
	}
	
	public boolean isTransient() {
        return _isTransient;
    }
	
    /**
     * The transient flag is kept only in memory; saveState does not include it.
     */
    public void setTransient(boolean transientValue) {
        _isTransient = transientValue;
    }

    /**
     * Returning null saves no state, so subclasses holding fields must override both save and
     * restore or lose them.
     */
    public Object saveState(FacesContext context) {
        return null;
    }

    public void restoreState(FacesContext context, Object state) {
    }
}
