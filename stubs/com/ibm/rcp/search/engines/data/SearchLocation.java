/* Stand-in for the client platform's com.ibm.rcp.search.engines.data.SearchLocation (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.engines.data;

public class SearchLocation {
}
