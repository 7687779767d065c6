/*
 * Local name scope that resolves free names only through the application's JSF variable resolver
 * and offers no builtin functions.
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.BuiltinFunction;

import javax.faces.context.FacesContext;

public final class LibraryLocalObject extends AbstractLocalObject {
	
	public LibraryLocalObject(JSContext context) {
		super(context);
    }
	
	private boolean isValidGlobalName(String name) {
		return true;
	}
		
	/**
	 * A name counts as present only when the variable resolver returns a non-null value for it.
	 */
	@Override
    protected boolean hasAttribute(FacesContext f, String name) {
		if(isValidGlobalName(name)) {
	        if (resolveVariable(f, name) != null) {
	            return true;
	        }
		}
        return false;
	}

	@Override
    protected Object resolveAttribute(FacesContext f, String name) {
		if(isValidGlobalName(name)) {
			return resolveVariable(f, name);
		}
		return null;
	}
	
	/**
	 * Uses the variable resolver of the FacesContext passed in, which AbstractLocalObject takes
	 * from the current thread.
	 */
	private Object resolveVariable(FacesContext f, String name) {
		return f.getApplication().getVariableResolver().resolveVariable(f, name);
	}
	
	@Override
    protected BuiltinFunction getBuiltinFunction(FacesContext f, String name) {
		return null;
	}
}
