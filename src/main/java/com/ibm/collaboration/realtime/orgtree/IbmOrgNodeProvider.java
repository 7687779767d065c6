package com.ibm.collaboration.realtime.orgtree;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * An {@link OrgNodeProvider} which implements {@link #isParent(Attributes)} using the attribute named by the
 * {@link OrgTreeProps#PROP_IS_PARENT_ATTRIB} property.
 * 
 */
public class IbmOrgNodeProvider extends DefaultOrgNodeProvider {

	private static final String Y = "Y";

	/**
	 * Returns true if the attribute named by the {@link OrgTreeProps#PROP_IS_PARENT_ATTRIB} property is present and
	 * its value is "Y" (ignoring case) or "true".
	 */
	@Override
	public boolean isParent(Attributes atts) {
		boolean isParent = false;
		try {
			// The attribute name is read from the properties on every call, so a changed property
			// takes effect without rebuilding the provider.
			Attribute isParentAtt = atts.get(OrgTreeProps.getProperty(OrgTreeProps.PROP_IS_PARENT_ATTRIB));
			if (null != isParentAtt) {
				// Only the first value of a multi-valued attribute is examined; a non-String value
				// fails this cast with a ClassCastException, which is not caught here.
				String isParentStr = (String) isParentAtt.get();
				if (Y.equalsIgnoreCase(isParentStr)) {
					isParent = true;
				} else {
					// Any value other than "Y" or a case-insensitive "true", including null,
					// leaves the node a non-parent.
					isParent = Boolean.parseBoolean(isParentStr);
				}
			}
		} catch (NamingException e) {
			// A directory failure is treated as "not a parent" rather than propagated to the
			// caller.
			e.printStackTrace();
		}
		return isParent;
	}// isParent()

}// class IbmOrgNodeProvider
