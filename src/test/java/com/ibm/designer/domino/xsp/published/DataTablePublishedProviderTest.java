/*
 * Checks the script assistant's published objects and binding parsing. A dataTable's var becomes a
 * published object whose XPath extends that of the object its value binding starts from. A data
 * source's xmlNsUri children give a namespace context that maps both ways. Value bindings split
 * into literal and expression parts, and JSFScriptContent reads a binding's language, document and
 * EL text.
 */
package com.ibm.designer.domino.xsp.published;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;
import com.ibm.designer.domino.xsp.data.XSPDataUtil;
import com.ibm.xsp.vbparser.ParseException;
import com.ibm.xsp.vbparser.ValueBindingParser;

/** The script assistant's published objects: a data table's row variable follows its parent's path. */
public class DataTablePublishedProviderTest {

	private static final String XP = "http://www.ibm.com/xsp/core";

	@Test
	public void dataTableRowVariableExtendsTheDocumentPath() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element table = doc.createElementNS(XP, "xp:dataTable");
		// The table's value "#{orders.items}" starts from the published name orders, and its rows
		// are named row.
		table.setAttribute("var", "row");
		table.setAttribute("value", "#{orders.items}");
		Element column = doc.createElementNS(XP, "xp:column");
		table.appendChild(column);

		DesignerPublishedObject orders = new DesignerPublishedObject("orders");
		XmlDefinition def = new XmlDefinition();
		// The path "shop" is what row's path must extend.
		def.setCurrentXpath("shop");
		orders.setProperty(DesignerPublishedObject.PROPERTY_XMLDEFINITION, def);
		Map<String, IScriptData.PublishedObject> published = new HashMap<String, IScriptData.PublishedObject>();
		published.put("orders", orders);

		// The column inside the table is the element being edited; the published map gains entries
		// for the table's var.
		new DataTablePublishedProvider().getPublishedObject(published, column, null, true);

		DataTablePublishedObject row = (DataTablePublishedObject) published.get("row");
		// the default binding of a published object is XPath, whose steps join with "/"
		assertEquals("shop/items", row.getXmlDefinition().getCurrentXpath());
		// The original definition still reads "shop", so row has a definition of its own rather
		// than a changed shared one.
		assertEquals("shop", def.getCurrentXpath());
		// The same row object is also published as this.data.current.document, not a copy.
		assertTrue(published.get("this.data.current.document") == row);

		// a table over a variable that is not published adds nothing
		published.remove("orders");
		published.remove("row");
		new DataTablePublishedProvider().getPublishedObject(published, column, null, false);
		assertFalse(published.containsKey("row"));
	}

	@Test
	public void dataSourceNamespacesMapPrefixAndUriBothWays() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element view = doc.createElementNS(XP, "xp:dominoView");
		// A plain, non-namespaced xmlNsUri child under the data source declares prefix p for
		// urn:people.
		Element ns = doc.createElement("xmlNsUri");
		ns.setAttribute("prefix", "p");
		ns.setAttribute("uri", "urn:people");
		view.appendChild(ns);

		// The context is built from the view's xmlNsUri children, so p and urn:people answer each
		// other in both directions.
		javax.xml.namespace.NamespaceContext ctx = XSPDataUtil.getNamespaceContext(view);
		assertEquals("urn:people", ctx.getNamespaceURI("p"));
		assertEquals("p", ctx.getPrefix("urn:people"));
		assertEquals("p", ctx.getPrefixes("urn:people").next());
	}

	@Test
	public void valueBindingsSplitIntoParts() throws Exception {
		// A single expression and plain text each come back as a String, not split.
		assertEquals("#{a.b}", ValueBindingParser.parse("#{a.b}"));
		assertEquals("plain", ValueBindingParser.parse("plain"));
		// Mixed text splits into three parts, literal, expression and literal; the "}" inside the
		// quoted JavaScript string does not close the expression.
		assertArrayEquals(new String[] { "Hi ", "#{javascript:'}'+x}", "!" },
				(String[]) ValueBindingParser.parse("Hi #{javascript:'}'+x}!"));
		try {
			// An expression with no closing brace throws ParseException, so fail is reached only
			// if it parses.
			ValueBindingParser.parse("#{a.b");
			fail("an expression not closed is refused");
		} catch (ParseException e) {
			// expected
		}
		// mixed text is kept as literal text by the script dialog
		JSFScriptContent mixed = new JSFScriptContent("Hi #{a.b}");
		// Text mixed with a binding has an undefined language, while a lone EL expression is EL
		// with document "a".
		assertEquals(IScriptContent.LG_UNDEFINED, mixed.getPart("language"));
		JSFScriptContent el = new JSFScriptContent("#{a.b}");
		assertEquals(IScriptContent.LG_EL, el.getPart("language"));
		assertEquals("a", el.getPart("document"));
		// the EL editor shows a bracketed key joined to its document, and a prefix it does not know stays
		assertEquals("a['x']", new JSFScriptContent("#{a['x']}").getPart("eltext"));
		// An unknown prefix such as id: is kept in the expression unchanged.
		assertEquals("#{id:comp1}", new JSFScriptContent("#{id:comp1}").getJSFExpression());
	}
}
