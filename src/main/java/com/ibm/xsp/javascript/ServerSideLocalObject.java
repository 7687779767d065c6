/*
 * Resolves free names in a component's server-side script. Variables come from the application's
 * JSF variable resolver, with "facesContext" falling back to the current FacesContext. Functions
 * come from the registered JavaScriptFactory instances in lookup order. The object keeps the
 * component it was created for.
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.BuiltinFunction;
import com.ibm.xsp.application.ApplicationEx;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Local to server side script object.
 */
public final class ServerSideLocalObject extends AbstractLocalObject {

	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	private UIComponent _component;

	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	public ServerSideLocalObject(JSContext context, Object componentObject) {
		super(context);
		// componentObject must be a UIComponent or null; any other type raises ClassCastException.
		_component = (UIComponent) componentObject;
	}

	public UIComponent getComponent() {
		return _component;
	}

	/**
	 * Returns the thread's current context, not one captured at construction.
	 */
	public FacesContext getFacesContext() {
		return FacesContext.getCurrentInstance();
	}

	@Override
	protected boolean hasAttribute(FacesContext f, String name) {
		if (resolveVariable(f, name) != null) {
			return true;
		}
		return false;
	}

	@Override
	protected Object resolveAttribute(FacesContext f, String name) {
		return resolveVariable(f, name);
	}

	@Override
	protected BuiltinFunction getBuiltinFunction(FacesContext f, String name) {
		// The first factory that returns a non-null function wins, and later factories are not
		// asked.
		Iterator factory = ((ApplicationEx) f.getApplication()).getFactoryLookup()
				.getFactories(JavaScriptFactory.class);
		while(factory.hasNext()) {
			JavaScriptFactory fact = (JavaScriptFactory)factory.next();
			BuiltinFunction function = fact.getFunction(name);
			if(function!=null) {
				return function;
			}
		}
		return null;
	}

	private static final String FACES_CONTEXT = "facesContext";

	private Object resolveVariable(FacesContext f, String name) {
		Object o = f.getApplication().getVariableResolver().resolveVariable(f, name);
		// The fallback applies only when the resolver finds nothing, so a variable actually named
		// facesContext takes precedence.
		if (o == null && FACES_CONTEXT.equals(name)) {
			o = f;
		}
		return o;
	}
}
