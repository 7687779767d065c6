/* Stand-in for the client platform's com.ibm.rcp.topology.TopologyHandler (outside code that cannot be had): called members only. */
package com.ibm.rcp.topology;

import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.Page;
import java.util.HashMap;
public class TopologyHandler {

	public Navigation getNavigation(String p0) {
		return null;
	}


	public Navigation getApplicationNavigationTree(String p0) {
		return null;
	}

	public Page findPage(String p0, HashMap p1) {
		return null;
	}

	public ComponentData getComponentData(String p0) {
		return null;
	}
}
