package com.ibm.collaboration.realtime.appshare;

/**
 * Viewer listener interface for Appshare.
 * 
 */
public interface ViewerListener {
	
	/**
	 * This value matches HostListener.REASON_AUTHENTICATION_REQUIRED and the HTTP 401 status, so
	 * both sides use the same code to disconnect.
	 */
	final public static int REASON_AUTHENTICATION_REQUIRED = 401;
	
	/**
	 * Host's window size has been changed, Resize the Viewer's window to 
	 * contain all captured data of the Host's window.<br/>
	 * Information from host is used to resize the container.
	 * 
	 * @param newWidth Width of the window to be captured 
	 * @param newHeight Height of the window to be captured 
	 */
	public void resizeContainer(int newWidth, int newHeight);

	/**
	 * Disconnect from the Host due to any error situation.<br/>
	 * Clean up all the resource used and notify the calling application object about the disconnection.
	 *  	
	 * @param reason Reason for host rejecting viewer 
	 */
	public void disconnect(int reason);
	
}
