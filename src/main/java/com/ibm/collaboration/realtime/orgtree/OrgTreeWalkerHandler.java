package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

/**
 * Receives the nodes of an organization tree as an {@link OrgTreeWalker} visits them.
 */
public interface OrgTreeWalkerHandler {
	public void handleRootNode(OrgNode rootNode);

	/**
	 * level is the node's depth in the walk; children are the nodes found under it.
	 */
	public void handleOrgNode(OrgNode node, List<OrgNode> children, int level);

	public void handleChildrenRetrievalErrors(OrgNode parentNode, List<SearchResultError> errors);

	public void handleOrgTreeWalkComplete();
}
