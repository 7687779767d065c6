package com.ibm.xsp.context;

/**
 * Find the current runtime context,
 * regardless of the type of the runtime context.
 * 
 */
public class RuntimeContextFinder {

	/**
	 * Returns the context itself when it implements RuntimeContext, otherwise null; null input
	 * also yields null.
	 */
	public static RuntimeContext getRuntimeContext(Object context) {
		if(context instanceof RuntimeContext) {
			return (RuntimeContext)context;
		}
		return null;
	}

}
