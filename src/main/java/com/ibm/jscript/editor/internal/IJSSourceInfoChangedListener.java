package com.ibm.jscript.editor.internal;

/**
 * Interface for listeners added to an IJavaScriptSourceInfoManager.
 * 
 */
public interface IJSSourceInfoChangedListener {

	/**
	 * changeFlag notification signaling imports added or removed
	 */
	public static final int CHANGE_FLAG_IMPORTS = 0x01;
	
	/**
	 * Notification that the source info has changed.
	 * @param manager source info manager
	 * @param changeFlag bitflag signaling the types of change in source info
	 */
	public void sourceChanged(IJavaScriptSourceInfoManager manager, int changeFlag);

}
