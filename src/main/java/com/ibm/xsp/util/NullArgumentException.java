/*
 * An IllegalArgumentException for a null argument that keeps the argument's class. Its message
 * comes from a localized template filled with that class's name; the no-argument form leaves the
 * message and class null.
 */
package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

/**
 * Thrown for non-null arguments that are null.
 */
public class NullArgumentException extends IllegalArgumentException {
	
	private static final long serialVersionUID = 1L;
	
	private Class _argClass;
	private String _argName;

	public NullArgumentException() {
		_argClass = null;
		_argName = null;
	}

	public NullArgumentException(Class argClass) {
		super(getMessageForNullClass(argClass));
		_argClass = argClass;
		_argName = null;
	}

	private static String getMessageForNullClass(Class argClass) {
		// A null class gives a null message instead of failing on getName.
		if (null == argClass) return null;
		
		Object[] args = { argClass.getName() };
		return StringUtil.format(ResourceHandler.getString("NullArgumentException.The0cannotbenull"), args);
	}

	public Class getArgClass() {
		return _argClass;
	}
	
	public String getArgName() {
		return _argName;
	}
}
