/*
 * Serializes an OrgNode tree as nested XML elements through XmlGenerator. Either writeOrgTreeXml
 * opens a root orgNodes element that declares the la namespace, hands the tree to generateXml,
 * then closes the root and the generator. generateXml walks the tree depth-first and emits one
 * orgNode element per node. Each node's attributes come from getXmlAttribs and depend on the four
 * setter-controlled fields and the xmlIncludesLdapAttribs property, so the setters must be called
 * before writing for them to take effect.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.util.XmlAttribs;
import com.ibm.collaboration.realtime.orgtree.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlOrgTreeWriter {
	
	/**
	 * Prefix given to each pass-through directory attribute name, e.g. mail becomes la:mail; the
	 * xmlns:la declaration on the root element binds it to LDAP_ATTRIB_NAMESPACE_URL.
	 */
	public final static String LDAP_ATTRIB_PREFIX="la:";
	public final static String LDAP_ATTRIB_NAMESPACE="xmlns:la";
	public final static String LDAP_ATTRIB_NAMESPACE_URL="http://www.ibm.com/sametime/orgtree/ldap-attribs";

	public final static String TRUE = Boolean.TRUE.toString();

	/**
	 * By default isParent is omitted and retChildren is written when present. The la: attributes
	 * are written only if includeLdapAttributes or the xmlIncludesLdapAttribs property is true.
	 */
	private boolean includeIsParentAttrib = false;
	private boolean includeRetChildrenAttrib = true;
	private boolean includeLdapAttributes = false;
	/**
	 * Names matched case-insensitively against node attribute names; a null list excludes nothing.
	 */
	private List<String> excludedLdapAttributes;

	public void setIncludeIsParentAttrib(boolean includeIsParentAttrib) {
		this.includeIsParentAttrib = includeIsParentAttrib;
	}

	public void setIncludeRetChildrenAttrib(boolean includeRetChildrenAttrib) {
		this.includeRetChildrenAttrib = includeRetChildrenAttrib;
	}

	public void setIncludeLdapAttributes(boolean includeLdapAttributes) {
		this.includeLdapAttributes = includeLdapAttributes;
	}

	public void setExcludedLdapAttributes(List<String> excludedLdapAttributes) {
		this.excludedLdapAttributes = excludedLdapAttributes;
	}
	
	public boolean writeOrgTreeXml(OrgNode orgTreeNode, int indent,
			Writer writer, boolean leaveOpen) {
		boolean success = false;
		int elemCount = 0;
		XmlGenerator xmlgen = null;
		try {
			// leaveOpen is passed through to XmlGenerator unchanged. The finally block closes the
			// generator, and any exception from generation propagates after that close.
			xmlgen = new XmlGenerator(writer, indent, leaveOpen, false);
			XmlAttribs xmlAttribs = new XmlAttribs();
			xmlAttribs.put(LDAP_ATTRIB_NAMESPACE, LDAP_ATTRIB_NAMESPACE_URL);
			xmlgen.addElement("orgNodes", xmlAttribs, false);
			generateXml(xmlgen, orgTreeNode);
			xmlgen.endElement("orgNodes");
			success = true;
		}
		finally {
			if (null!=xmlgen) {
				xmlgen.close();
			}
		}
		return success;
	}

	public boolean writeOrgTreeXml(OrgNode orgTreeNode, int indent, 
		     OutputStream outputStream) throws UnsupportedEncodingException {
		boolean success = false;
		int elemCount = 0;
		XmlGenerator xmlgen = null;
		try {
			// Same sequence as the Writer overload, but the generator wraps the stream. If the
			// constructor throws, xmlgen stays null and close is skipped.
			xmlgen = new XmlGenerator(outputStream, indent, false);
			XmlAttribs xmlAttribs = new XmlAttribs();
			xmlAttribs.put(LDAP_ATTRIB_NAMESPACE, LDAP_ATTRIB_NAMESPACE_URL);
			xmlgen.addElement("orgNodes", xmlAttribs, false);
			generateXml(xmlgen, orgTreeNode);
			xmlgen.endElement("orgNodes");
			success = true;
		}
		finally {
			if (null!=xmlgen) {
				xmlgen.close();
			}
		}
		return success;
	}

	public void generateXml(XmlGenerator xmlgen, OrgNode orgTreeNode) {
		XmlAttribs xmlAttribs = getXmlAttribs(orgTreeNode);
		// getChildren must return an array rather than null; an empty array makes the node a leaf.
		OrgNode[] children = orgTreeNode.getChildren();
		boolean isLeaf = (0 == children.length);
		// A leaf is added with the third argument true and gets no endElement call. A parent stays
		// open, so the recursive calls nest its children inside it before endElement closes it.
		xmlgen.addElement("orgNode", xmlAttribs, isLeaf);
		for (OrgNode child : children) {
			generateXml(xmlgen, child);
		}
		if (!isLeaf) {
			xmlgen.endElement("orgNode");
		}
	}

	private XmlAttribs getXmlAttribs(OrgNode orgTreeNode) {
		XmlAttribs xmlAttribs = new XmlAttribs();
		// Always
		String id = orgTreeNode.getId();
		xmlAttribs.put("id", id);
		String contactId = orgTreeNode.getContactId();
		// When the contact id equals the node id, it is written as the literal ${id} instead of
		// repeating the value, e.g. id u1 and contactId u1 give cid="${id}". id must be non-null
		// whenever contactId is, or compareTo fails.
		if (null != contactId && id.compareTo(contactId) == 0) {
			contactId = "${id}";
		}
		xmlAttribs.put("cid", contactId);
		xmlAttribs.put("type", orgTreeNode.getType());
		xmlAttribs.put("name", orgTreeNode.getName());

		// Include if ...
		if (includeIsParentAttrib) {
			String isParent = (String) orgTreeNode.getAttribute("isParent");
			if (null != isParent) {
				// Normalizes the text: only a case-insensitive true becomes "true", and anything
				// else, such as yes, becomes "false".
				boolean isParentValue = Boolean.valueOf(isParent);
				isParent = Boolean.valueOf(isParentValue).toString();
				xmlAttribs.put("isParent", isParent);
			}
		}

		// If exists
		String groupType = (String) orgTreeNode.getAttribute("groupType");
		if (null != groupType) {
			xmlAttribs.put("groupType", groupType);
		}

		String cacheTime = (String) orgTreeNode.getAttribute("cacheTime");
		if (null != cacheTime) {
			xmlAttribs.put("cacheTime", cacheTime);
		}   
		String expanded = (String) orgTreeNode.getAttribute("expanded");
		// Written only when the value parses as true; a "false" value leaves the attribute out.
		if (null != expanded && Boolean.parseBoolean(expanded)) {
			xmlAttribs.put("expanded", TRUE);
		}
		if (includeRetChildrenAttrib) {
			String retChildren = (String) orgTreeNode
					.getAttribute("retChildren");
			if (null != retChildren) {
				xmlAttribs.put("retChildren", retChildren);
			}
		}

		// Add the remaining string attributes as ldap attributes if configured or requested
		if ((OrgTreeProps.getPropertyAsBoolean("xmlIncludesLdapAttribs", false)) || this.includeLdapAttributes) {
			Map attribs = orgTreeNode.getAttributes();
			Set<String> attribNames = attribs.keySet();
			for (String attribName : attribNames) {
				if ("groupType".equals(attribName)
						|| "retChildren".equals(attribName)
						|| "isParent".equals(attribName)
						|| "cacheTime".equals(attribName)
						|| "expanded".equals(attribName)) {
					// Skip orgTree stuff, we've already got these
					continue;
				}
				if (excludeLdapAttribute(attribName)) {
					continue;
				}
				Object val = attribs.get(attribName);
				if (val instanceof String) {
					xmlAttribs.put(LDAP_ATTRIB_PREFIX + attribName, val);
				}
			}
		}
		return xmlAttribs;
	}

	private boolean excludeLdapAttribute(String attribName) {
		boolean exclude = false;
		if (null != excludedLdapAttributes) {
			for (String excludedAttrib : excludedLdapAttributes) {
				// Both sides are lowercased, so an excluded entry Mail also matches an attribute
				// named mail.
				if (excludedAttrib.toLowerCase().compareTo(
						attribName.toLowerCase()) == 0) {
					exclude = true;
					break;
				}
			}
		}
		return exclude;
	}
}
