/* Stand-in for the client platform's shutdown API (outside code that cannot be had): called members only. */
package com.ibm.rcp.platform;

/** Asked before a personality (a client window set) shuts down; false vetoes the shutdown. */
public interface IShutdownListener2 {
	boolean handlePersonalityShutdown(String personalityId);
}
