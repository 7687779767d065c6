/* Stand-in for the client platform's com.ibm.rcp.topology.TopologyHandler (outside code that cannot be had): called members only. */
package com.ibm.rcp.topology;

import com.ibm.rcp.topology.ComponentData;
import com.ibm.rcp.topology.Page;
import java.util.HashMap;

/**
 * The navigation of the composite applications shown. The composite-application renderer that lays
 * their pages out as perspectives is not rebuilt, so no perspective or view belongs to one: each
 * look-up finds nothing.
 */
public class TopologyHandler {

	public Navigation getNavigation(String perspectiveId) {
		return null;
	}

	public Navigation getApplicationNavigationTree(String applicationId) {
		return null;
	}

	public Page findPage(String applicationId, HashMap parameters) {
		return null;
	}

	public ComponentData getComponentData(String viewId) {
		return null;
	}
}
