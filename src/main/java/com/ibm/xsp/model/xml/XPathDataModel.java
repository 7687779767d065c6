/*
 * Exposes a DOM Document as a JSF data model whose rows are nodes selected by a chain of XPath
 * expressions. Each expression is evaluated against every node matched by the one before it, and
 * matches from all levels are collected depth-first, filtered by an optional list of element or
 * attribute names. The row array is built lazily from the wrapped data on first access and cached
 * until clearNodes runs. Row count and row data both read that cache, while the current row index
 * comes from the AbstractDataModel base class.
 */
package com.ibm.xsp.model.xml;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.commons.xml.xpath.XPathExpression;
import com.ibm.commons.xml.xpath.XPathExpressionFactory;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.model.AbstractDataModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPathDataModel extends AbstractDataModel {

    /**
     * Cached row nodes, where null means not yet computed; setting new expressions or names does
     * not reset it.
     */
    private Object[] _nodes;

    /**
     * One expression per nesting level: index 0 runs against the document, index n against each
     * node matched at level n-1.
     */
    private XPathExpression[] _rowDataExpressions;

    /**
     * Element or attribute names a node must carry to become a row; null or empty accepts every
     * node.
     */
    private String[] _validNodeNames;

    /**
     * Shared empty array returned when there is no document, no expression or no match, so it must
     * never be written into.
     */
    static final Object[] NO_NODES = new Object[0];

    public XPathDataModel() {

    }

    public XPathDataModel(Document doc) {
        setWrappedData(doc);
    }

    public String[] getValidNodeNames() {
        return _validNodeNames;
    }

    public void setValidNodeNames(String[] validNodeNames) {
        this._validNodeNames = validNodeNames;
    }

    public void setRowDataExpressions(XPathExpression[] rowDataExpressions) {
        this._rowDataExpressions = rowDataExpressions;
    }

    public XPathExpression[] getRowDataExpressions() {
        return _rowDataExpressions;
    }

    public int getRowCount() {
        return getNodes().length;
    }

    /**
     * Returns null whenever isRowAvailable reports no row at the current index.
     */
    public Object getRowData() {
        if (isRowAvailable()) {
            return getNodes()[getRowIndex()];
        }

        return null;
    }

    /**
     * Only a Document counts as wrapped data; anything else gives null, which makes the model
     * report zero rows.
     */
    protected Document getDocument() {
        Object o = getWrappedData();

        if (o instanceof Document) {
            return (Document) o;
        }
        
        return null;
    }

    /**
     * Splits on commas into one expression per level, e.g. "/root/group,item" gives two
     * expressions, with item evaluated under each group. A null or empty string yields null, not
     * an empty array.
     */
    public static XPathExpression[] createRowDataExpressions(Document doc, XPathExpressionFactory xPathExpressionFactory, String rowExpression) throws XPathException {
        if (StringUtil.isEmpty(rowExpression)) {
            return null;
        }

        String[] _rowExpressions = StringUtil.splitString(rowExpression, ',');
        XPathExpression[] rowDataExpressions = new XPathExpression[_rowExpressions.length];

        for (int i = 0; i < rowDataExpressions.length; i++) {
            rowDataExpressions[i] = xPathExpressionFactory.createExpression(doc, _rowExpressions[i], true);
        }

        return rowDataExpressions;
    }

    /**
     * A null array gives null; entry order becomes the level order.
     */
    public static XPathExpression[] createRowDataExpressions(Document doc, XPathExpressionFactory xPathExpressionFactory, String[] rowExpressions) throws XPathException {
        if (rowExpressions == null) {
            return null;
        }

        XPathExpression[] rowDataExpressions = new XPathExpression[rowExpressions.length];

        for (int i = 0; i < rowDataExpressions.length; i++) {
            rowDataExpressions[i] = xPathExpressionFactory.createExpression(doc, rowExpressions[i], true);
        }

        return rowDataExpressions;
    }

    /**
     * With no document the empty result is not stored in _nodes, so the lookup repeats on each
     * call until a document is present.
     */
    protected Object[] getNodes() {
        if (_nodes == null) {
            Document doc = getDocument();
            if (doc == null) {
                return NO_NODES;
            }

            _nodes = getRowNodes(doc);
        }

        return _nodes;
    }

    /**
     * The next getNodes call re-runs all expressions against the current wrapped data.
     */
    protected void clearNodes() {
        _nodes = null;
    }

    /**
     * Any evaluation failure, including XML errors, is rethrown as an unchecked FacesExceptionEx,
     * so the row accessors need no throws clause.
     */
    protected Object[] getRowNodes(Document doc) {
        try {
            XPathExpression[] rowDataExpressions = getRowDataExpressions();

            if (rowDataExpressions == null || rowDataExpressions.length == 0) {
                return NO_NODES;
            }

            List result = new ArrayList();

            addRowNodes(result, doc, rowDataExpressions, 0);

            return result.toArray();
        } catch (Exception e) {
            throw new FacesExceptionEx(e);
        }
    }

    /**
     * With two expressions and groups g1 and g2, the list becomes g1, g1's items, g2, g2's items.
     * A node rejected by the name filter is still descended into, so a filter naming only item
     * keeps the items and drops the groups.
     */
    private void addRowNodes(List list, Object parent, XPathExpression[] exprs, int level) throws XMLException {
        XResult xResult = exprs[level].eval(parent, null);
        Object[] nodes = getNodes(xResult);

        for (int i = 0; i < nodes.length; i++) {
            boolean valid = isValidNode(nodes[i]);

            if (valid) {
                list.add(nodes[i]);
            }

            if (level + 1 < exprs.length) {
                addRowNodes(list, nodes[i], exprs, level + 1);
            }
        }
    }

    /**
     * A multi-node result is used as is, a single node is wrapped in a one-element array, and null
     * or an empty result gives the shared empty array.
     */
    private Object[] getNodes(XResult res) throws XMLException {
        if (res == null) {
            return NO_NODES;
        }

        if (res.isMultiple()) {
            return res.getNodes();
        }

        if (res.getSingleNode() != null) {
            return new Object[] { res.getSingleNode() };
        }

        return NO_NODES;
    }

    /**
     * Nodes that are neither Attr nor Element, such as text nodes, have no name here and are
     * rejected whenever a filter is set.
     */
    private boolean isValidNode(Object node) {
        if (_validNodeNames == null || _validNodeNames.length == 0) {
            return true;
        }

        String nodeName = null;

        if (node instanceof Attr) {
            nodeName = ((Attr) node).getNodeName();
        } else if (node instanceof Element) {
            nodeName = ((Element) node).getNodeName();
        }

        for (int i = 0; i < _validNodeNames.length; i++) {
            if (nodeName != null && nodeName.equals(_validNodeNames[i])) {
                return true;
            }
        }

        return false;
    }
}
