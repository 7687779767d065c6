package com.ibm.commons.xsdutil.xsd.schema;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xsd.XSDSchema;

/**
 * The schemas that describe one XML data source: its root schemas (whose global elements are the
 * documents' roots) and every schema they use.
 */
public class XSDSchemaSet {

	private final List<XSDSchema> rootSchemas = new ArrayList<XSDSchema>();
	private final List<XSDSchema> schemas = new ArrayList<XSDSchema>();

	/** Adds a root schema; it also counts among the set's schemas. */
	public void addRootSchema(XSDSchema schema) {
		if (schema != null && !rootSchemas.contains(schema)) {
			rootSchemas.add(schema);
			addSchema(schema);
		}
	}

	public void addSchema(XSDSchema schema) {
		if (schema != null && !schemas.contains(schema)) {
			schemas.add(schema);
		}
	}

	/** The first root schema, or null for an empty set. */
	public XSDSchema getRootSchema() {
		return rootSchemas.isEmpty() ? null : rootSchemas.get(0);
	}
}
