/*
 * Faces exception that can build its message from a pattern and arguments through
 * StringUtil.format, with or without a root cause.
 */
package com.ibm.xsp;

import com.ibm.commons.util.StringUtil;

import javax.faces.FacesException;

public class FacesExceptionEx extends FacesException {

	private static final long serialVersionUID = -6830956726913642848L;
	
    public FacesExceptionEx(Throwable cause) {
        super(cause);
    }
    /**
     * The cause comes first here, unlike the constructor taking an Object array, which puts the
     * cause last.
     */
    public FacesExceptionEx(Throwable cause, String msg, Object... arguments) {
        super(StringUtil.format(msg,arguments), cause);
    }
    public FacesExceptionEx(String message) {
	    super(message);
	}
	public FacesExceptionEx(String message, Throwable rootCause) {
	    super(message, rootCause);
	}
    public FacesExceptionEx(String message, Object[] arguments, Throwable rootCause) {
        super(StringUtil.format(message,arguments), rootCause);
    }
	
}
