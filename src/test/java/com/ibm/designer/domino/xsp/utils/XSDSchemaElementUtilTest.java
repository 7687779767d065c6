/*
 * Parses an inline schema and checks that slash-separated paths find its components and that tree
 * rows list them. The path utility uses the schema directly, and the tree content uses it wrapped
 * in a schema set in relative mode. The last checks cover a null set and XML that is not a schema.
 */
package com.ibm.designer.domino.xsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.junit.Test;

import com.ibm.commons.xsd.SchemaTreeContent;
import com.ibm.commons.xsdutil.xsd.XSDSchemaHelper;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;

/** An XML data source's schema: paths find its components, the data tree lists its items. */
public class XSDSchemaElementUtilTest {

	/**
	 * An orders root holds repeated order elements, and each order has a decimal total child and
	 * an int id attribute; the paths below name these components.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
			+ "<xs:element name='orders'><xs:complexType><xs:sequence>"
			+ "<xs:element name='order' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
			+ "<xs:element name='total' type='xs:decimal'/></xs:sequence>"
			+ "<xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";

	@Test
	public void pathsAndTreeFollowTheSchema() {
		XSDSchema schema = XSDSchemaHelper.openSchema(new StringReader(XSD));
		XSDSchemaElementUtil util = new XSDSchemaElementUtil(schema);

		assertEquals("total", ((XSDElementDeclaration) util.getComponentBasedOnPath("orders/order/total")).getName());
		// An attribute step is written with a leading @, and a path to an unknown name gives null
		// rather than throwing.
		assertEquals("id", ((XSDAttributeDeclaration) util.getComponentBasedOnPath("orders/order/@id")).getName());
		assertNull(util.getComponentBasedOnPath("orders/missing"));

		XSDSchemaSet set = new XSDSchemaSet();
		set.addRootSchema(schema);
		// Relative mode rooted at orders/order lists the contents of that element: the child
		// element first, then the attribute under its @ label.
		SchemaTreeContent rows = new SchemaTreeContent(set, SchemaTreeContent.MODE_RELATIVE, "orders/order");
		Object[] items = rows.getElements(null);
		assertEquals(2, items.length);
		assertEquals("total", items[0].toString());
		assertEquals("@id", items[1].toString());

		// without a schema the tree shows one placeholder row
		Object[] none = new SchemaTreeContent(null, SchemaTreeContent.MODE_ALL, "").getElements(null);
		assertEquals(SchemaTreeContent.NO_DATA_AVAIL, none[0].toString());
		assertTrue(XSDSchemaHelper.openSchema(new StringReader("<notASchema/>")) == null);
	}
}
