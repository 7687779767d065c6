/* Stand-in for the client platform's com.ibm.rcp.topology.TopologyHandlerServiceFactory (outside code that cannot be had): called members only. */
package com.ibm.rcp.topology;

public class TopologyHandlerServiceFactory {

	private static final TopologyHandler SERVICE = new TopologyHandler();

	public static TopologyHandler getService() {
		return SERVICE;
	}
}
