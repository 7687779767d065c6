/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

/** Told when a live-name resolver has resolved a name (or failed to). */
public interface LiveNameListener {
	void statusChanged(String key, LiveName liveName);

	void resolveFailed(String key, String errorMsg);
}
