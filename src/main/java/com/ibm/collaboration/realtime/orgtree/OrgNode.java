/*
 * Declares one organization tree node: a type, id, contact id and name, a parent link, children
 * that can be added at an index or removed by id, and a string-keyed attribute map.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.util.List;
import java.util.Map;

import javax.naming.directory.Attributes;

/**
 * A node of an organization tree: a group (with children) or a person. {@link OrgNodeImpl} is the
 * implementation.
 */
public interface OrgNode {
	public int getType();

	public void setType(int type);

	public String getId();

	public String getContactId();

	public void setContactId(String contactId);

	public String getName();

	public void setName(String name);

	public OrgNode[] getChildrenShallowCopy();

	public OrgNode[] getChildren();

	public boolean hasChildren();

	public void clearChildren();

	/**
	 * Both overloads take a batch of children, one as a list and one as an array.
	 */
	public void addChildren(List<OrgNode> newChildren);

	public void addChildren(OrgNode[] newChildren);

	public void addChild(OrgNode child);

	public void addChild(OrgNode child, int index);

	public boolean containsChild(OrgNode child);

	public boolean removeChild(String childId);

	public void removeChildren();

	public OrgNode getParent();

	public void setParent(OrgNode parent);

	/**
	 * Takes a whole JNDI attribute set at once, while setAttribute sets a single key.
	 */
	public void setAttributes(Attributes atts);

	public void setAttribute(String key, Object value);

	public Object getAttribute(String key);

	public Object removeAttribute(String key);

	public Map<String, Object> getAttributes();

	public OrgNode getShallowCopy();

	public String getPath();
}
