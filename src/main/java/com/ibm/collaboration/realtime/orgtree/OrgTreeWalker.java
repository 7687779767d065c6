package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

import javax.naming.NamingException;

/**
 * Walks a whole organization tree from a root DN, handing each node to a handler.
 */
public interface OrgTreeWalker {
	/**
	 * errors collects the search results that could not be turned into nodes.
	 */
	public void walkOrgTree(String realm, String rootDn, OrgTreeWalkerHandler handler, List<SearchResultError> errors)
			throws NamingException, OrgTreeException;
}
