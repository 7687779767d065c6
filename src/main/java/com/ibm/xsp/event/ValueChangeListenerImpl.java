/*
 * Handles each value change event by loading the class named by the type property, checking that
 * it implements ValueChangeListener, creating a new instance through its no-argument constructor
 * and forwarding the event to it. No delegate instance is kept between events. As a StateHolder it
 * saves only the type name across requests, while the transient flag is reported to whoever saves
 * state.
 */
package com.ibm.xsp.event;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.ResourceHandler;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

/**
 * ValueChangeListenerImpl
 * <p>
 * This listener implementation allows a ValueChangeListener to be instantiated from a
 * String type parameter.
 * <p>
 * This listener has been extended to support the ability to be marked as transient.
 * </p>
 */
public class ValueChangeListenerImpl implements ValueChangeListener, StateHolder {

    /**
     * Type
     */
    private String  _type;

    /**
     * Flag to determine if this object is transient or not.
     */
    private boolean _transientFlag;

	@Override
	public void processValueChange(ValueChangeEvent event) throws AbortProcessingException {
		ClassLoader cl = getClassLoader();

		Class cls;
		try {
			// An unknown class name becomes a FacesExceptionEx with the name in the message and
			// the ClassNotFoundException as its cause.
			cls = cl.loadClass(_type);
		}catch(ClassNotFoundException ex) {
			Object[] args = {_type};
			String msg = StringUtil.format(ResourceHandler.getString("ValueChangeListenerImpl.Couldnotresolvetheclassspecifiedb"), args);
			throw new FacesExceptionEx(msg, ex);
		}

		// The type check runs before instantiation, so a class of the wrong type is never
		// constructed.
		if (!ValueChangeListener.class.isAssignableFrom(cls)){
			Object[] args = {_type, ValueChangeListener.class.getName()};
			String msg = StringUtil.format(ResourceHandler.getString("ValueChangeListenerImpl.Theclassspecifiedbythetypepropert"), args);
			throw new FacesExceptionEx(msg);
		}
		
		ValueChangeListener si = null;
		ReflectiveOperationException	iaex = null;
		try {
			// Requires an accessible no-argument constructor; both reflective failures lead to the
			// same message, built from the type name and the interface name.
			si = (ValueChangeListener) cls.newInstance();
		} catch (InstantiationException e) {
			iaex = e;
		} catch (IllegalAccessException e) {
			iaex = e;
		}
		if (iaex != null) {
			Object[] args = {_type, ValueChangeListener.class.getName()};
			String msg = StringUtil.format(ResourceHandler.getString("ValueChangeListenerImpl.Aninstancecouldnotbecreatedofthec"), args);
			throw new FacesExceptionEx(msg);
		}
		si.processValueChange(event);
		
	}
	
	private ClassLoader getClassLoader() {
		// Tries the thread context loader first, then a class's own loader, then the system
		// loader, so a non-null loader is always returned.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null){
			cl = ActionListenerImpl.class.getClassLoader();
		}
		
		if (cl == null){
			cl = ClassLoader.getSystemClassLoader();
		}
		return cl;
	}
	
    /**
     * Gets type
     * 
     * @return Type
     */
    public String getType() {
        return _type;
    }

    /**
     * Sets type
     * 
     * @param type
     */
    public void setType(String type) {
        _type = type;
    }

    @Override
    public boolean isTransient() {
        // When true, the Faces state saving that honours StateHolder.isTransient omits this
        // listener from saved state.
        return _transientFlag;
    }

    /**
     * Set the state to transient
     * @param transientFlag
     */
    @Override
    public void setTransient(boolean transientFlag) {
        _transientFlag = transientFlag;
    }

    @Override
    public Object saveState(FacesContext context) {
        // State layout is a one-element array holding only the type name; restoreState reads it
        // back from the same position.
        Object[] state = new Object[1];
        state[0] = _type;
        return state;
    }

    @Override
    public void restoreState(FacesContext context, Object stateobj) {
        // Expects exactly the array produced by saveState; anything else fails on the cast.
        Object[] state = (Object[])stateobj;
        this._type = (String)state[0];
    }

}
