/*
 * Wraps a throwable from script evaluation as a FacesExceptionEx by passing it to the superclass
 * constructor.
 */
package com.ibm.xsp.javascript;

import com.ibm.xsp.FacesExceptionEx;

/**
 * JS interpreter exception.
 *
 */
public class JavaScriptException extends FacesExceptionEx {
   
	private static final long serialVersionUID = -52162651462131118L;

	public JavaScriptException(Throwable t) {
	    super(t);
    }
}
