package com.ibm.collaboration.realtime.appshare;

/**
 * Notify listeners when a Host is started/stopped
 * 
 */
public interface HostingStateListener {
	
	/**
	 * Hosting has been started for object
	 * 
	 * @param object to be shared
	 */
	public void objectStartedHosting(Object object);
	
	/**
	 * Hosting has been stopped for object
	 * 
	 * @param object to be shared
	 */
	public void objectStoppedHosting(Object object);
}
