package com.ibm.commons.xsdutil.xsd.schema;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Attribute declarations of a schema set.
 */
public class XSDAttributeDeclSchemaUtil {

	/** The simple type of the attribute (of the declaration it refers to); null when it has none. */
	public static XSDTypeDefinition getType(XSDAttributeDeclaration attribute, XSDSchemaSet set) {
		if (attribute == null) {
			return null;
		}
		// An attribute that refers to a global one takes the type of that declaration, which is
		// then looked up through the set.
		XSDTypeDefinition type = attribute.getResolvedAttributeDeclaration().getTypeDefinition();
		return XSDTypeDefSchemaUtil.resolve(type, set);
	}
}
