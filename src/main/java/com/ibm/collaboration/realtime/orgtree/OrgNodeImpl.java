package com.ibm.collaboration.realtime.orgtree;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * A class which represents a node in an organization tree. This class may represent either an entire organization
 * (tree) or a specific organizational unit within the organization. The type can be determined via the {@link #getType()}
 * method.
 * <P>
 * This class contains information about an organization or unit. If the node is a {@link #TYPE_GROUP group} then
 * multiple children can be added to it.
 * 
 */
public class OrgNodeImpl implements OrgNode {

	/**
	 * The logger is keyed by the package name, so every class in the package shares one logging
	 * configuration.
	 */
	private static final Logger logger = Logger.getLogger(OrgNode.class.getPackage().getName());

	/**
	 * The type of a node which represents a group.
	 */
	public static final int TYPE_GROUP = 1;

	/**
	 * The type of a node which represents a person.
	 */
	public static final int TYPE_PERSON = 2;

	/**
	 * Shared by all nodes; safe to share only because a zero-length array has no elements to
	 * change.
	 */
	private static OrgNode[] EMPTY_ARRAY = new OrgNode[0];

	private int type;
	private String id;
	private String contactId;

	private String name;

	/**
	 * Stays null until the first child is added, and clearChildren sets it back to null, so every
	 * reader must check for null.
	 */
	private ArrayList<OrgNode> children;
	/**
	 * Guards structural changes to children; the null and size checks made before entering this
	 * lock are not themselves guarded.
	 */
	private Object childrenMutex = new Object();

	private OrgNode parent;

	private HashMap<String, Object> attributes;

	/**
	 * Constructs a new OrgNode.
	 * 
	 * @param id
	 *            The ID of the new OrgNode.
	 * @param type
	 *            One of {@link #TYPE_GROUP} or {@link #TYPE_PERSON}.
	 */
	public OrgNodeImpl(String id, int type) {
		this(id, type, null);
	}

	/**
	 * Constructs a new OrgNode.
	 * 
	 * @param id
	 *            The ID of the new OrgNode.
	 * @param type
	 *            One of {@link #TYPE_GROUP} or {@link #TYPE_PERSON}.
	 * @param name
	 *            The human readable name of the new OrgNode. May be null.
	 */
	public OrgNodeImpl(String id, int type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	/**
	 * Gets the type of this OrgNode. Useful if you need to know whether this OrgNode represents a person (leaf node in
	 * the org structure) or a group. See also {@link #hasChildren()}.
	 * 
	 * @return One of {@link #TYPE_GROUP} or {@link #TYPE_PERSON}.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the type of this OrgNode. The type should be one of {@link #TYPE_GROUP} or {@link #TYPE_PERSON}.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Gets the id of this OrgTree entry. The id should be unique across the entire OrgTree but is not required to be.
	 */
	public String getId() {
		return id;
	}

	@Override
	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * Gets the human readable name of this OrgTree entry if there is one. This field is used when printing out text or
	 * XML-formatted OrgTrees. See {@link #getPath()} as well. If there is not name associated with this entry then
	 * {@code null} will be returned.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets shallow copies of all children of this OrgTree entry. The children each have the same ID and name as the
	 * original children but do not have any actual children populated.
	 * 
	 * @return The shallow copies of the children of this entry. If there are no children an empty array is returned.
	 * @see #getShallowCopy()
	 */
	public OrgNode[] getChildrenShallowCopy() {
		// With no children list this returns the shared empty array rather than a new one.
		OrgNode[] shallowCopies = EMPTY_ARRAY;
		if (null != children) {
			synchronized (childrenMutex) {
				shallowCopies = new OrgNode[children.size()];
				for (int i = 0; i < children.size(); i++) {
					OrgNode child = children.get(i);
					// Each copy shares the attribute map of its original, so changing an attribute
					// on a copy also changes it on the original.
					shallowCopies[i] = child.getShallowCopy();
				}
			}
		}
		return shallowCopies;
	}

	/**
	 * Gets the children of this OrgTree entry. If there are no children an empty array is returned.
	 */
	public OrgNode[] getChildren() {
		OrgNode[] copies = EMPTY_ARRAY;
		if (null != children) {
			// Returns a new array, but the nodes in it are the real children, so changes to them
			// affect this tree.
			copies = children.toArray(new OrgNode[children.size()]);
		}
		return copies;
	}

	/**
	 * Returns true if this OrgTree entry has any children.
	 */
	public boolean hasChildren() {
		return null != children && children.size() > 0;
	}

	/**
	 * Clears the list of children. Also sets the list of children to <code>null</code>.
	 */
	public void clearChildren() {
		// Unlike removeChildren, this does not clear the parent of each removed child, so those
		// nodes still point at this node.
		if (null != children && children.size() > 0) {
			synchronized (childrenMutex) {
				children.clear();
				children = null;
			}
		}
	}

	/**
	 * Adds the list of provided OrgNodes as children of this node. If this parent node already has
	 * children then the new OrgNodes are appended to the end of the list.
	 */
	public void addChildren(List<OrgNode> newChildren) {
		// The lock is re-entrant, so the nested addChild calls take it again without blocking;
		// holding it here keeps the batch together.
		synchronized (childrenMutex) {
			for (OrgNode child : newChildren) {
				addChild(child);
			}
		}
	}

	/**
	 * Adds the list of provided OrgNodes as children of this node. If this parent node already has
	 * children then the new OrgNodes are appended to the end of the list.
	 */
	public void addChildren(OrgNode[] newChildren) {
		synchronized (childrenMutex) {
			for (OrgNode child : newChildren) {
				addChild(child);
			}
		}
	}

	/**
	 * Adds the specified {@link OrgNode} as a child of this OrgNode. The child will
	 * be added at the end of this OrgNode's existing list of children. When adding the child,
	 * this method will set the parent property of the newly added child.
	 * <P>
	 * If the new child is already in the list of children, the child will not be re-added. However, the child's parent
	 * property will be set (again) to this OrgNode.
	 * 
	 * @param child
	 *            The child of this OrgNode.
	 */
	public void addChild(OrgNode child) {
		addChild(child, -1);
	}

	/**
	 * Adds the specified {@link OrgNode} as a child of this OrgNode. The child will
	 * be added at the specified position in this OrgNode's existing list of children. When adding the child,
	 * this method will set the parent property of the newly added child. If the children list is not yet created it will be.
	 * <P>
	 * If the new child is already in the list of children, the child will not be re-added. However, the child's parent
	 * property will be set (again) to this OrgNode.
	 * 
	 * @param child
	 *            The child of this OrgNode.
	 * @param index
	 *            The index at which the specified child is to be inserted. If the index is invalid the child will be added at the end of the list of children.
	 */
	public void addChild(OrgNode child, int index) {
		synchronized (childrenMutex) {
			if (null == children) {
				children = new ArrayList<OrgNode>();
			}
			// Duplicates are detected by ID, not identity, so a different node object with an
			// existing ID is silently dropped.
			if (!containsChild(child) ) {
				// An index equal to size is allowed and appends; negative or larger indexes also
				// append, and -1 is how addChild(child) asks for the end.
				if (index >= 0 && index <= children.size()) {
					children.add(index, child);
				} else {
					children.add(child);
				}
			}
			// The parent is set even when the child was not added, so a dropped duplicate still
			// points at this node without being in its list.
			child.setParent(this);
		}
	}

	/**
	 * Returns true if this OrgNode's children list contains the specified child. Two children are considered equal
	 * if they have the same {@link OrgNode#getId() id}.
	 * 
	 * @param child
	 *            The child to search for
	 * @return True if the list contains the child node else false.
	 */
	public boolean containsChild(OrgNode child){
		boolean containsChild = false;
		if(null != child){
			if(null != children && children.size() > 0){
				synchronized (childrenMutex) {
					for (OrgNode already : children) {
						// A child whose ID is null throws NullPointerException here; null entries
						// in the list are skipped.
						if(null != already && already.getId().equals(child.getId())){
							containsChild = true;
							break;
						}
					}
				}
			}
		}
		return containsChild;
	}

	/**
	 * Removes the child based on the child id and sets the parent property of the removed child to null.
	 */
	public boolean removeChild(String childId) {
		boolean removed = false;
		if (null != childId) {
			if (null != children && children.size() > 0) {
				synchronized (childrenMutex) {
					OrgNode toRemove = null;
					for (OrgNode child : children) {
						if (null != child) {
							// Only the first child with a matching ID is removed; later children
							// with the same ID stay.
							if (child.getId().equals(childId)) {
								toRemove = child;
								break;
							}
						}
					}
					if (null != toRemove) {
						removed = children.remove(toRemove);
						// The parent is cleared only after the node is taken out of the list, so
						// it never sits in the list with a null parent.
						toRemove.setParent(null);
					}
				}
			}
		}
		return removed;
	}

	@Override
	public void removeChildren() {
		// The list is emptied but kept, unlike clearChildren, which discards it.
		if(null != children && children.size() > 0){
			synchronized (childrenMutex) {
				for(OrgNode child : children){
					child.setParent(null);
				}
				children.clear();
			}
		}
	}

	/**
	 * Gets the parent of this OrgNode.
	 * 
	 * @return This OrgNode's parent or <code>null</code> if this OrgNode has no parent.
	 */
	public OrgNode getParent() {
		return parent;
	}

	public void setParent(OrgNode parent) {
		this.parent = parent;
	}

	/**
	 * This method stores the String-valued LDAP attributes for later retrieval. Note that only
	 * String attributes are retained; values of any other type are ignored.
	 * <P>
	 * Any attributes already associated with this node remain but may be overwritten if an attribute is present
	 * within atts which has the same name.
	 * 
	 * @param atts
	 *            The attributes to associate with this node.
	 */
	public void setAttributes(Attributes atts) {
		NamingEnumeration<? extends Attribute> e = atts.getAll();
		try {
			while (e.hasMore()) {
				// Only the first value of each attribute is read; other values of a multi-valued
				// attribute are dropped.
				Attribute att = e.next();
				String key = att.getID();
				Object value = att.get();
				if (value instanceof String) {
					setAttribute(key, value);
				}
			}
		} catch (NamingException e1) {
			// Attributes read before the failure stay stored, so the node can end up with only
			// some of them.
			if(logger.isLoggable(Level.WARNING)){
				logger.warning(MessageFormat.format("Exception setting attributes for OrgNode [{0}]", this.toString()));
			}
		}
	}

	/**
	 * Associates the provided key with the provided object.
	 * 
	 * @param key
	 *            The key with which the value is to be associated.
	 * @param value
	 *            The value to store.
	 */
	public void setAttribute(String key, Object value) {
		if (null != key) {
			getAttributes().put(key, value);
		}
	}

	/**
	 * Gets the object associated with the given key.
	 * 
	 * @param key
	 *            The key to lookup.
	 * 
	 * @return The object associated with the key or null if the key was not found.
	 */
	public Object getAttribute(String key) {
		// Even a lookup creates the map, so the map always exists once any attribute method has
		// been called.
		return getAttributes().get(key);
	}
	
	/**
	 * Remove the attribute with the specified key.
	 * @param key The key of the attribute to remove.
	 */
	public Object removeAttribute(String key){
		return getAttributes().remove(key);
	}

	/**
	 * Gets the map which stores the additional attributes associated with this OrgNode.
	 * 
	 * @return The map.
	 */
	public Map<String, Object> getAttributes() {
		if (null == attributes) {
			attributes = new HashMap<String, Object>();
		}
		return attributes;
	}

	/**
	 * Gets a new OrgNode instance which has the same id, type, and name as the old one. This method does not populate
	 * the new instance's children object. However,
	 * the copy does have the same attributes and contactId as the original.
	 * <P>
	 * 
	 * @return The copy which has no child nodes but which is otherwise the same as the original.
	 */
	public OrgNode getShallowCopy() {
		OrgNodeImpl copy = new OrgNodeImpl(this.id, this.type, this.name);
		copy.contactId = this.contactId;
		// The map object itself is shared, not copied; if the original has no map yet, each copy
		// creates its own on first use.
		copy.attributes = this.attributes;
		return copy;
	}

	/**
	 * Gets the "path" of this node in the tree. This is a slash-delimited list of the names of this node and any parent
	 * nodes. For example, in the tree:
	 * 
	 * <pre>
	 * World (root)
	 *    Northern Hemisphere
	 *       North America
	 *          Canada
	 *          United States
	 *       Europe
	 *          France
	 *          Germany
	 *    Southern Hemisphere
	 *       South America
	 *          Brazil
	 *       Australia
	 * </pre>
	 * 
	 * The path for "North America" would be "World/Northern Hemisphere/North America". The path for "Australia" would
	 * be "World/Southern Hemisphere/Australia".
	 */
	public String getPath() {
		String path = null;

		// This recurses up to the root, so the length of the path grows with the depth of the
		// node.
		if (null != parent) {
			StringBuilder pathSB = new StringBuilder();
			pathSB.append(parent.getPath());
			pathSB.append("/");
			// A null name appears as the text "null" in the middle of the path, and a root with no
			// name gives a null path.
			pathSB.append(name);  
			path = pathSB.toString();
		} else {
			path = this.name;
		}

		return path;
	}
	
	@Override
	public String toString() {
		// This calls getPath, so printing a node walks all its ancestors.
		return id + " [" +  getPath() + "]";
	}

}
