/*
 * Callback for community login, logout, connection attempts and connection failures;
 * errorConnecting receives one of the three ERROR_ codes declared here.
 */
package com.ibm.collaboration.realtime.bcs;

public interface IBroadcastSuitePlugInListener {
	
	final static int ERROR_NO_HOST = 0;
	final static int ERROR_CANT_CONNECT = 1;
	final static int ERROR_NO_LICENSE = 2;
	
	void communityLoginEvent(boolean success);
	void communityLogoutEvent();
	void errorConnecting(int errorType);
	void connecting();
}
