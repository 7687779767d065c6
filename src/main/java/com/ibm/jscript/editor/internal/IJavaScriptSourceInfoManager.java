package com.ibm.jscript.editor.internal;

import com.ibm.jscript.JavaScriptSourceInfo;

/**
 * IJavaScriptSourceInfoManager
 *
 * Interface for an object which manages a JavaScriptSourceInfo
 * object.  This interface exists so the managed (internal) source info
 * can be monitored for changes.
 * 
 */
public interface IJavaScriptSourceInfoManager {

	/**
	 * Gets the imported scripts from both the client and server script units.
	 * @return the unique scripts imports section.
	 */
	public JavaScriptSourceInfo[] getAllImports();
	
	/**
	 * Add a listener to the source info
	 * @param listener to add to the manager
	 */
	public void addJSSourceInfoChangeListener(IJSSourceInfoChangedListener listener);

	/**
	 * Remove a listener from the source info.  No-op if the listener isn't a listener.
	 * @param listener the listener to remove
	 */
	public void removeJSSourceInfoChangeListener(IJSSourceInfoChangedListener listener);

	/**
	 * @return the managed info.
	 */
	public JavaScriptSourceInfo getJavaScriptSourceInfo();
}
