/*
 * Handles each action event by loading the class named by the type property, checking that it
 * implements ActionListener, creating a new instance through its no-argument constructor and
 * forwarding the event to it. No instance is kept, so every event gets a fresh delegate.
 */
package com.ibm.xsp.event;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.ResourceHandler;

import java.io.Serializable;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;

/**
 * ActionListenerImpl
 * <p>
 * This implementation of the {@link ActionListener} has been provided to make it easy to declaratively
 * define an ActionListener. The type of the impl class defined by the
 * {@link ActionListenerImpl#setType(String)} property.
 * @see javax.faces.event.ActionEvent
 */
public class ActionListenerImpl implements ActionListener, Serializable {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Fully qualified class name of the delegate; it must be set before processAction runs.
	 */
	private String 	_type;
	
	@Override
	public void processAction(ActionEvent event) throws AbortProcessingException {
		ClassLoader cl = getClassLoader();

		Class cls;
		try {
			// An unknown class name becomes a FacesExceptionEx that carries the name and keeps the
			// ClassNotFoundException as its cause.
			cls = cl.loadClass(_type);
		}catch(ClassNotFoundException ex) {
			String msg = StringUtil.format(ResourceHandler.getString("ActionListenerImpl.Couldnotresolvetheclassspecifiedf"), new Object[]{_type});
			throw new FacesExceptionEx(msg, ex);
		}

		// Rejects classes that do not implement ActionListener before any instance is created.
		if (!ActionListener.class.isAssignableFrom(cls)){
			Object[] args = {_type, ActionListener.class.getName()};
			String msg = StringUtil.format(ResourceHandler.getString("ActionListenerImpl.Theclassspecifiedforthetypeproper"), args);
			throw new FacesExceptionEx(msg);
		}
		
		ActionListener si = null;
		ReflectiveOperationException	iaex = null;
		try {
			// Needs an accessible no-argument constructor; either reflective failure is reported
			// with the class name and the original exception.
			si = (ActionListener) cls.newInstance();
		} catch (InstantiationException e) {
			iaex = e;
		} catch (IllegalAccessException e) {
			iaex = e;
		}
		if (iaex != null) {
			Object[] args = {cls.getName()};
			String msg = StringUtil.format(ResourceHandler.getString("ActionListenerImpl.Aninstancecouldnotbecreatedofthec"), args);
			throw new FacesExceptionEx(msg, iaex);
		}
		si.processAction(event);		
	}
	
	private ClassLoader getClassLoader() {
		// Tries the thread context loader first, then this class's own loader, then the system
		// loader, so a loader is always returned.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null){
			cl = ActionListenerImpl.class.getClassLoader();
		}
		
		if (cl == null){
			cl = ClassLoader.getSystemClassLoader();
		}
		return cl;
	}
	
	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}
	

}
