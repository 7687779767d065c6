/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

/** The awareness service's live-name side, found through the service hub under SERVICE_TYPE. */
public interface LiveNameService {
	String SERVICE_TYPE = "com.ibm.rcp.realtime.livenames.LiveNameService";

	LiveNameResolver getLiveNameResolver();

	LiveName getResolvedLiveName(String name);

	LiveNameActionFilter getLiveNameActionFilter(String filterId);

	LiveNameContextMenu createLiveNameContextMenu();
}
