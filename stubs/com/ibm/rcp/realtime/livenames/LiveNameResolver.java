/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

/** Turns a name into a live name; listeners hear of the result and later status changes. */
public interface LiveNameResolver {
	LiveName resolve(String name);

	void addLiveNameListener(LiveNameListener listener);

	void removeLiveNameListener(LiveNameListener listener);

	/** Stops watching the names. */
	void ignore(String[] keys);

	void dispose();
}
