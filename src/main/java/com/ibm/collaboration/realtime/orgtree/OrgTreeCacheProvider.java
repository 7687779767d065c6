package com.ibm.collaboration.realtime.orgtree;

/**
 * An {@link OrgTreeProvider} that also keeps the answers of another provider.
 */
public interface OrgTreeCacheProvider extends OrgTreeProvider {
	/**
	 * One method per query of OrgTreeProvider; save is passed with each answer.
	 */
	public void cacheRootNode(OrgNode containerNode, boolean save);

	public void cacheChildren(String parentNodeId, java.util.List<OrgNode> children, boolean save);

	public void cachePathToContact(OrgNode contactNode, boolean save);
}
