package com.ibm.collaboration.realtime.login.action;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * The log-in entry of the tray menu before the services are ready: logs in once they are.
 */
public class LoginActionFacade extends LoginAction {

	/**
	 * Until ServiceHub is initialized, choosing this entry does nothing.
	 */
	public void run() {
		if (ServiceHub.isInitialized()) {
			super.run();
		}
	}
}
