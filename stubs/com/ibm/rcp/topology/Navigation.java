/* Stand-in for the client platform's com.ibm.rcp.topology.Navigation (outside code that cannot be had): called members only. */
package com.ibm.rcp.topology;

public class Navigation {

	public String getApplication() {
		return null;
	}

	public String[] getPreference(String p0) {
		return null;
	}

}
