/* Stand-in for the client platform's com.ibm.rcp.topology.Page (outside code that cannot be had): called members only. */
package com.ibm.rcp.topology;

import java.util.HashMap;
public class Page {

	public Page copy(HashMap p0, HashMap p1, HashMap p2) {
		return null;
	}

	public String getPerspective() {
		return null;
	}
}
