package com.ibm.jscript.debugger.internal.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.jdt.debug.core.IJavaThread;

/**
 * Interface provides an abstraction of IThread
 * in core
 *
 */
public interface IJavaThreadWrapper extends IJavaThread
{

	/**
	 * Returns the actual thread implementation.
	 * 
	 * @return thread implementation
	 */
	IJavaThread getJavaThread();
	
	/**
	 * Handle the event
	 * @return true if handled, false otherwise
	 */
	boolean handleDebugEvent(DebugEvent dEvent);
	
}
