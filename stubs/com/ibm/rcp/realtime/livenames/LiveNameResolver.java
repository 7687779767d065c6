/* Stand-in for the client platform's live-name (person awareness) API (outside code that cannot be had): called members only. */
package com.ibm.rcp.realtime.livenames;

/** Turns a name into a live name. */
public interface LiveNameResolver {
	LiveName resolve(String name);
}
