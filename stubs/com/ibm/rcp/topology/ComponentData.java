/* Stand-in for the client platform's com.ibm.rcp.topology.ComponentData (outside code that cannot be had): called members only. */
package com.ibm.rcp.topology;

public class ComponentData {
	private final String id;

	public ComponentData(String id) {
		this.id = id;
	}

	/** The id of the component in its composite application. */
	public String getId() {
		return id;
	}

	public String[] getPreference(String p0) {
		return null;
	}


	public String[] getPreferenceKeys() {
		return null;
	}
}
