package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

import javax.naming.NamingException;

/**
 * Serves an organization tree: its root, the children of a node, and the path down to a contact.
 */
public interface OrgTreeProvider extends OrgTreeWalker {
	public OrgNode getRootNode(String realm) throws NamingException, OrgTreeException;

	/**
	 * The nodes found directly under the entry of that DN, in that realm.
	 */
	public List<OrgNode> getChildren(String realm, String dn) throws NamingException, OrgTreeException;

	public OrgNode getPathToContact(String realm, String contactId) throws NamingException, OrgTreeException;
}
