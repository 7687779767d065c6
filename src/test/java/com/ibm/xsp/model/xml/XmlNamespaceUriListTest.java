/*
 * Checks XPath evaluation over XML data documents. An XmlNamespaceUriList supplies the prefixes
 * for selection, a context pushed on the document anchors relative expressions, and XPathDataModel
 * counts only rows whose nodes carry the allowed names.
 */
package com.ibm.xsp.model.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.w3c.dom.Document;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XResult;
import com.ibm.commons.xml.xpath.xml.XmlXPathExpressionFactory;

public class XmlNamespaceUriListTest {

    /** XPath on an XML data document uses the prefixes the page declares, not the document's. */
    @Test
    public void selectsWithThePageNamespaces() throws Exception {
        XmlNamespaceUriList list = new XmlNamespaceUriList();
        list.addNamespaceUri(new XmlNamespaceUri("p", "urn:people"));
        Document doc = DOMUtil.createDocument("<x:list xmlns:x='urn:people'><x:person>Ann</x:person><x:person>Bob</x:person></x:list>");
        // The document binds urn:people to "x", but selection uses the page's "p" binding, so
        // names match by URI and not by prefix.
        DOMUtil.setSelectionNamespaces(doc, list.getNamespaceContext());

        XResult r = DOMUtil.evaluateXPath(doc, "/p:list/p:person");
        assertEquals(2, r.getNodes().length);
        // Both people are matched, and the string value is taken from the first node.
        assertEquals("Ann", r.getStringValue());

        // a context pushed on the document makes relative expressions start from its node
        DOMUtil.pushXPathContext(doc, "/p:list/p:person").setFilterIndex(2);
        assertEquals("Bob", DOMUtil.evaluateXPath(doc, ".").getStringValue());
        // Popping removes the pushed context, so no context remains afterwards.
        DOMUtil.popXPathContext(doc);
        assertNull(DOMUtil.getXPathContext(doc));
    }

    /** Rows named by the data's row node names skip the other nodes its row expression selects, such as text. */
    @Test
    public void rowsKeepOnlyTheNamedNodes() throws Exception {
        Document doc = DOMUtil.createDocument("<list>Staff: <person>Ann</person> and <person>Bob</person></list>");
        XPathDataModel model = new XPathDataModel(doc);
        // "/list/node()" matches four nodes: the text "Staff: ", Ann, the text " and ", and Bob.
        model.setRowDataExpressions(XPathDataModel.createRowDataExpressions(doc, new XmlXPathExpressionFactory(), "/list/node()"));
        model.setValidNodeNames(new String[] { "person" });
        // Limiting row names to "person" drops the two text nodes, leaving 2 rows.
        assertEquals(2, model.getRowCount());
    }
}
