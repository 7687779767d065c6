package com.ibm.collaboration.realtime.appshare;

/**
 * Listener for when a window is added or removed from the list
 * 
 */
public interface WindowListListener {
  
	/**
	 * Call made when a window is added to the list of sharable windows
	 * @param wi information about the added window
	 */
	public void windowAdded(WindowInfo wi);
  
	/**
	 * Call made when a window is removed from the list of sharable windows
	 * @param handle handle of the removed window
	 */
	public void windowRemoved(int handle);
}
