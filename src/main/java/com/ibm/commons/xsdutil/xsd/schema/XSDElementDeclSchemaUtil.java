package com.ibm.commons.xsdutil.xsd.schema;

import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Element declarations of a schema set.
 */
public class XSDElementDeclSchemaUtil {

	/** The type of the element (of the declaration it refers to); null when it has none. */
	public static XSDTypeDefinition getTypeDefinition(XSDElementDeclaration element, XSDSchemaSet set) {
		if (element == null) {
			return null;
		}
		// An element that refers to a global one takes the type of that declaration, which is then
		// looked up through the set.
		XSDTypeDefinition type = element.getResolvedElementDeclaration().getTypeDefinition();
		return XSDTypeDefSchemaUtil.resolve(type, set);
	}
}
