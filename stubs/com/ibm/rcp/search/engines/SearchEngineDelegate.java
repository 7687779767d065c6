/* Stand-in for the client platform's com.ibm.rcp.search.engines.SearchEngineDelegate (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.engines;

public interface SearchEngineDelegate {
}
