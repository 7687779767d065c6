/*
 * Checks the XML Schema that a full-text search source builds from a list of field names. The
 * schema should declare an FTResult element, an FTStatus type and an FTHit type whose element
 * declarations include each chosen field. Changing the fields must rebuild the schema, and a name
 * that is not a valid XML name must leave it with no DOM.
 */
package com.ibm.designer.domino.xsp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDTypeDefinition;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A full-text search data source offers its result fields to the data palette. */
public class FTSearchSchemaTest {

	/**
	 * Resolves the FTHit type and scans its DOM for XML Schema `element` declarations at any
	 * depth, matching on their `name` attribute.
	 */
	private static boolean hitHasField(XSDSchema schema, String field) {
		XSDTypeDefinition hit = schema.resolveTypeDefinition("FTHit");
		NodeList elements = hit.getElement().getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "element");
		for (int i = 0; i < elements.getLength(); i++) {
			if (field.equals(((Element) elements.item(i)).getAttribute("name"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void schemaHoldsTheStatusAndTheChosenFieldsOfEachHit() {
		FTSearchSchema fts = new FTSearchSchema(new String[] { "Subject", "From" });
		XSDSchema schema = fts.getSchema();

		assertNotNull(schema.resolveElementDeclaration("FTResult").getTypeDefinition());
		assertEquals("FTStatus", schema.resolveTypeDefinition("FTStatus").getName());
		assertEquals(true, hitHasField(schema, "Subject"));
		// DocId was not among the requested fields, yet each hit is expected to carry it as well.
		assertEquals(true, hitHasField(schema, "DocId"));

		// `setFields` replaces the list instead of adding to it: the next `getSchema` has Body and
		// no longer has Subject.
		fts.setFields(new String[] { "Body" });
		assertEquals(true, hitHasField(fts.getSchema(), "Body"));
		assertEquals(false, hitHasField(fts.getSchema(), "Subject"));
	}

	@Test
	public void aFieldNameThatIsNoXmlNameLeavesAnEmptySchema() {
		// "a b<" holds a space and a '<', so it cannot be an XML element name.
		XSDSchema schema = new FTSearchSchema(new String[] { "a b<" }).getSchema();
		assertNull(schema.getElement());
	}
}
