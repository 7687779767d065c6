package com.ibm.collaboration.realtime.appshare;

/**
 * Host listener interface for Appshare.
 * 
 */
public interface HostListener {
	
	/**
	 * Rejection code to be used by the viewer.
	 */
	public final static int REASON_AUTHENTICATION_REQUIRED = 401;

	
	/**
	 * Called to notify successful Host start 
	 */
	public void hostingStarted();

	/**
	 * Called to notify stopping the Host 
	 */
	public void hostingStopped();

	/**
	 * Called to stop the Host
	 */
	public void stopHosting();

	/**
	 * Called to switch to other's hosted window
	 */
	public void switchTo();

	/**
	 * Give control to a viewer
	 * 
	 * @param fullName viewer's full name
	 */
	public void allowControl(String fullName);
	
	/**
	 * Disconnect the viewer for the given reason
	 *  	
	 * @param reason Reason for rejecting viewer 
	 */
	public void disconnect(int reason);
	

	/**
	 * Upcall to take action upon detecting the HotKey sequence<br/>
	 * This is called by the keyboard capture mechanism.<br/>
	 */
	public void hotKeyPressed();

}
