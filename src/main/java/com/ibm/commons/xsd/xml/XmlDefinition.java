package com.ibm.commons.xsd.xml;

import com.ibm.commons.xml.NamespaceContext;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;

/**
 * What the script assistant knows of an XML data variable: the schemas of its documents, the
 * namespace prefixes of its expressions and the path the variable stands at (a repeat over
 * "a/b" of a document gives rows at "a/b").
 */
public class XmlDefinition {

	/**
	 * All fields start null and are stored as given; no setter checks or copies its value.
	 */
	private XSDSchemaSet schemaSet;
	private NamespaceContext namespaceContext;
	/**
	 * A path such as "a/b", the form SchemaTreeContent walks in relative mode.
	 */
	private String currentXpath;

	public XSDSchemaSet getSchemaSet() {
		return schemaSet;
	}

	public void setSchemaSet(XSDSchemaSet schemaSet) {
		this.schemaSet = schemaSet;
	}

	public NamespaceContext getNamespaceContext() {
		return namespaceContext;
	}

	public void setNamespaceContext(NamespaceContext namespaceContext) {
		this.namespaceContext = namespaceContext;
	}

	public String getCurrentXpath() {
		return currentXpath;
	}

	public void setCurrentXpath(String currentXpath) {
		this.currentXpath = currentXpath;
	}
}
