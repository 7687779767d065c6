/* Stand-in for the client platform's com.ibm.rcp.offline.api.manager.IOfflineManager (outside code that cannot be had): called members only. */
package com.ibm.rcp.offline.api.manager;


public interface IOfflineManager {

	boolean isOnline();
}
