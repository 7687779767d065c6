/*
 * Declares how LDAP search results become organization tree nodes: a result enumeration is turned
 * into a list of nodes, failures are appended to the caller's error list, and a comparator orders
 * them; validate() reports configuration errors.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.util.Comparator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * Turns LDAP search results into {@link OrgNode}s and orders them.
 */
public interface OrgNodeProvider extends Validatable {
	public List<OrgNode> getOrgNodes(String realm, NamingEnumeration<SearchResult> enm, List<SearchResultError> errors);

	/**
	 * The extra array holds DNs, the same kind of array that exclude checks together with the
	 * realm.
	 */
	public List<OrgNode> getOrgNodes(String realm, NamingEnumeration<SearchResult> enm, String[] excludeDnArray,
			List<SearchResultError> errors);

	public Comparator<OrgNode> getOrgNodeComparator();

	public boolean exclude(String realm, String dn, String[] excludeDnArray);

	public OrgNode getOrgNode(SearchResult sr, List<SearchResultError> errors);

	public OrgNode getOrgNodePerson(SearchResult sr, List<SearchResultError> errors);

	public OrgNode getOrgNodePerson(String dn, Attributes attrs, List<SearchResultError> errors);

	public String getParentDistinguishedName(Attributes attrs);
}
