/* Stand-in for the client platform's shutdown API (outside code that cannot be had): called members only. */
package com.ibm.rcp.platform;

/** Asked before the platform shuts down; false vetoes the shutdown. */
public interface IShutdownListener {
	boolean handleShutdown();
}
