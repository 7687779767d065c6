/* Stand-in for the client platform's com.ibm.rcp.search.engines.results.SearchResultPage (outside code that cannot be had): called members only. */
package com.ibm.rcp.search.engines.results;

public class SearchResultPage {
}
