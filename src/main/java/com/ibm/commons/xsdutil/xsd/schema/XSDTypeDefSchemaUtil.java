package com.ibm.commons.xsdutil.xsd.schema;

import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Type definitions of a schema set: a type named in one schema may be defined in another schema of
 * the set.
 */
public class XSDTypeDefSchemaUtil {

	static final String XSD_NS = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$

	/** The definition of the type in the set when the schema that names it does not define it. */
	static XSDTypeDefinition resolve(XSDTypeDefinition type, XSDSchemaSet set) {
		// A type that has a container is already defined, so it is returned as is. So are built-in
		// types and any type when there is no set.
		if (type == null || type.getContainer() != null || set == null || XSD_NS.equals(type.getTargetNamespace())) {
			return type;
		}
		XSDSchema root = set.getRootSchema();
		if (root == null) {
			return type;
		}
		// an unresolved reference: look the name up in the set's schemas
		XSDTypeDefinition found = root.resolveTypeDefinition(type.getTargetNamespace(), type.getName());
		// When the lookup finds only another undefined placeholder, the original is kept.
		return found != null && found.getContainer() != null ? found : type;
	}

	/** The type a complex type derives from, unless that is xsd:anyType; null then. */
	public static XSDTypeDefinition getBaseType(XSDComplexTypeDefinition type, XSDSchemaSet set) {
		XSDTypeDefinition base = resolve(type.getBaseTypeDefinition(), set);
		// A type that is its own base ends the chain instead of being returned as its own parent.
		if (base == null || base == type || (XSD_NS.equals(base.getTargetNamespace()) && "anyType".equals(base.getName()))) { //$NON-NLS-1$
			return null;
		}
		return base;
	}

	/** The nearest named user type a simple type derives from; null when it derives from a built-in type. */
	public static XSDTypeDefinition getBaseType(XSDSimpleTypeDefinition type, XSDSchemaSet set) {
		XSDTypeDefinition base = resolve(type.getBaseTypeDefinition(), set);
		if (base == null || base == type || XSD_NS.equals(base.getTargetNamespace())) {
			return null;
		}
		return base;
	}

	/** The built-in XML Schema type a simple type is a restriction of (itself when built in). */
	public static XSDTypeDefinition getBaseTypeIncPredefined(XSDSimpleTypeDefinition type, XSDSchemaSet set) {
		XSDTypeDefinition t = type;
		// At most 64 steps. The loop stops at the XML Schema namespace, at a non-simple type, or
		// at a missing or self base. For example, A restricts B, which restricts xsd:int, so
		// xsd:int comes back after two steps.
		for (int i = 0; i < 64 && t instanceof XSDSimpleTypeDefinition && !XSD_NS.equals(t.getTargetNamespace()); i++) {
			XSDTypeDefinition base = resolve(((XSDSimpleTypeDefinition) t).getBaseTypeDefinition(), set);
			if (base == null || base == t) {
				break;
			}
			t = base;
		}
		return t;
	}
}
