/*
 * Static helpers that read and build HTML-style tables held as DOM trees: they create table, tr
 * and td elements in the form namespace, find rows and cells by local name, count rows and columns
 * from colspan, and map cells to grid positions. getColIndex(Node, Node) and getCellAtIndex(int,
 * Node, Node) share one walk that sizes the grid from the first row and carries rowspans down from
 * row to row. The clipboard helpers write selected cells as XML, grouped under copies of their
 * parent rows. They can also read such XML back as a fragment, whose rows getClipboardCells
 * flattens into cells. No state is kept between calls.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.internal.editor.commands.util.ClipboardUtil;
import com.ibm.etools.xve.internal.editor.commands.util.ImportSource;
import com.ibm.etools.xve.internal.editor.commands.util.NodeSelectionUtil;
import com.ibm.etools.xve.internal.editor.commands.util.XMLTransfer;
import com.ibm.etools.xve.selection.XMLNodeList;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableModelUtils {

    /**
     * Writes the cells as one XML string for the clipboard, wrapping each run of consecutive cells
     * that share a parent in a copy of that parent's tag. Cells with the same parent that are
     * separated by another parent's cells become separate wrapped groups. Nothing is set on the
     * clipboard when no source is produced, so an empty list leaves it unchanged.
     */
    public static void addParentToClipboard(NodeList cells, Transfer[] dragTypes) {
        StringBuffer sbClipSource = new StringBuffer();
        StringBuffer sbParentSource = new StringBuffer();

        Node parent = null;

        for (int i = 0; i < cells.getLength(); i++) {
            Node cell = cells.item(i);
            Node currentParent = cell.getParentNode();
            // A change of parent closes the group collected so far; for the first cell this only
            // records its parent, because parent starts as null.
            if (currentParent != parent) {
                if (parent != null && sbParentSource != null) {
                    NodeSelectionUtil.enclose(sbParentSource, (Element) parent);
                    sbClipSource.append(sbParentSource);
                }
                parent = currentParent;
                sbParentSource.setLength(0);
            }
            String cellSource = NodeSelectionUtil.generateSource(cell);
            if (cellSource != null && cellSource.length() > 0) {
                sbParentSource.append(cellSource);
            }
        }
        // The last group is never closed inside the loop, so it is wrapped and appended here.
        if (parent != null && sbParentSource != null) {
            NodeSelectionUtil.enclose(sbParentSource, (Element) parent);

            sbClipSource.append(sbParentSource);
        }

        if (sbClipSource.length() > 0) {
            // The same string fills both data slots that are handed over with dragTypes.
            Object[] data = new Object[] { sbClipSource.toString(), sbClipSource.toString() };
            ClipboardUtil.setContents(data, dragTypes);
        }
    }

    /**
     * Removes every child of the cell, leaving it empty.
     */
    public static void clearCell(Node cell) {
        NodeList nl = cell.getChildNodes();
        // Children are copied first because a DOM NodeList is live: removing while indexing it
        // would shift later nodes down and skip every second one.
        List<Node> toDelete = new ArrayList<Node>(nl.getLength());
        for (int i = 0; i < nl.getLength(); i++) {
            toDelete.add(nl.item(i));
        }

        for (Node node : toDelete) {
            cell.removeChild(node);
        }
    }

    public static void clearCells(NodeList cells) {
        for (int i = 0; i < cells.getLength(); i++) {
            clearCell(cells.item(i));
        }
    }

    /**
     * Looks up the prefix the document uses for td in the form namespace, then builds the element
     * through the prefix overload; createRow and createTable follow the same pattern.
     */
    public static Element createCell(Document doc, FacesRegistry registry) {
        return createCell(doc, FormModelUtil.getPrefix(doc, FormModelUtil.getNamespaceUri(), registry, "td"));
    }

    /**
     * Creates a td element in the form namespace that is not yet attached; the caller must insert
     * it.
     */
    public static Element createCell(Document doc, String prefix) {
        return doc.createElementNS(FormModelUtil.getNamespaceUri(),
                FormModelUtil.createQualifiedTagName(prefix, "td"));
    }

    public static Element createRow(Document doc, FacesRegistry registry) {
        return createRow(doc, FormModelUtil.getPrefix(doc, FormModelUtil.getNamespaceUri(), registry, "tr"));
    }

    public static Element createRow(Document doc, String prefix) {
        return doc.createElementNS(FormModelUtil.getNamespaceUri(),
                FormModelUtil.createQualifiedTagName(prefix, "tr"));
    }

    public static Element createTable(Document doc, FacesRegistry registry) {
        return createTable(doc, FormModelUtil.getPrefix(doc, FormModelUtil.getNamespaceUri(), registry, "table"));
    }

    public static Element createTable(Document doc, String prefix) {
        return doc.createElementNS(FormModelUtil.getNamespaceUri(), FormModelUtil.createQualifiedTagName(prefix,
                "table"));
    }

    /**
     * Returns the cell whose colspan range covers the zero-based column index within one row's
     * child list, counting columns cumulatively. For spans 2 and 1, index 0 and 1 give the first
     * cell, index 2 the second, and index 3 gives null. Rowspans from earlier rows are not
     * considered.
     */
    @Deprecated
    public static Node getCellAtIndex(int index, NodeList nodes) {
        int x = 0;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (isCell(node)) {
                x += getColSpan(node);
                if (x > index) { // > index because it is count up ...
                    return node;
                }
            }
        }
        return null;
    }


    /**
     * Returns the index-th td among the nodes, counting from 1 and ignoring colspan, since the
     * counter is raised before the comparison; index 0 or below returns null.
     */
    @Deprecated
    public static Node getCellAtIndexIgnoreColSpan(int index, NodeList nodes) {
        int x = 0;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!isCell(node)) {
                continue;
            }
            x++;
            if (x == index) {
                return node;
            }
        }

        return null;
    }

    /**
     * Collects every child of each top-level node in the fragment, such as the cells inside the
     * wrapped rows built by addParentToClipboard. Children are not filtered, so text nodes are
     * included too.
     */
    public static NodeList getClipboardCells(DocumentFragment clipboardDoc) {
        NodeList children = clipboardDoc.getChildNodes();
        XMLNodeList list = new XMLNodeList();

        for (int i = 0; i < children.getLength(); i++) {
            NodeList cells = children.item(i).getChildNodes();
            for (int x = 0; x < cells.getLength(); x++) {
                list.appendNode(cells.item(x));
            }
        }
        return list;
    }

    /**
     * Sums the colspans of the td siblings before the node in its row, so with spans 2 and 1 the
     * third cell is at column 3; rowspans from rows above are ignored.
     */
    @Deprecated
    public static int getColIndex(Node node) {
        //Get the index of the column that this node belongs to, or the total column count if not found
        Node row = node.getParentNode();
        NodeList cells = row.getChildNodes();

        int x = 0;
        for (int i = 0; i < cells.getLength(); i++) {
            Node cell = cells.item(i);
            if (isCell(cell)) {
                if (cell.equals(node)) {
                    return x;
                }
                x += getColSpan(cell);
            }
        }
        return x;
    }



    /**
     * Returns the td children of a tr, or null rather than an empty list when the node is not a
     * row or holds no cells, so callers must test for null.
     */
    public static NodeList getCellNodes(Node row) {
        XMLNodeList cellList = new XMLNodeList();

        if (isRow(row)) {
            NodeList nl = row.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node child = nl.item(i);
                if (isCell(child)) {
                    cellList.appendNode(child);
                }
            }
        }
        if (cellList.getLength() > 0) {
            return cellList;
        }
        return null;
    }

    /**
     * Takes the first tr that is a direct child of the table; rows nested under other elements are
     * not found.
     */
    public static Node getFirstRow(Node tableTag) {
        if (tableTag != null && FormModelUtil.isTag(tableTag, "table", FormModelUtil.getNamespaceUri())) {
            NodeList nl = tableTag.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node child = nl.item(i);
                if (isRow(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * counts up how many columns are in an html row.
     * takes into account the colspan attribute.
     * if there are decided to be no columns in the row
     * then it will return -1.
     */
    private static int getNumColsInRow(Node row) {
        int numCols = 0;
        if (row != null && isRow(row)) {
            NodeList children = row.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node cell = children.item(i);
                if (isCell(cell)) {
                    numCols += getColSpan(cell);
                }
            }
        }
        if (numCols > 0) {
            return numCols;
        }
        return -1;
    }


    /**
     * Finds the grid column of td by rebuilding the table's occupancy row by row, so cells pushed
     * right by rowspans above get their true column. defaultArray holds, for each column, how many
     * rows the covering cell still spans. A value above 1 means a cell from above takes the
     * column, and the value is decremented; 0 or 1 lets the next cell of this row take it. Returns
     * -1 if td is not found or the table has no rows.
     */
    public static int getColIndex(Node td, Node table) {
        Node firstRow = getFirstRow(table);
        //if there is no rows then it is return a -1
        if (firstRow == null || !isRow(firstRow)) {
            return -1;
        }
        // The grid width comes from the first row's colspan total, so columns beyond it are never
        // visited.
        int numColumns = getNumColsInRow(firstRow);
        if (-1 < numColumns) {
            int[] defaultArray = new int[numColumns];
            int colNum = 0;
            if (table != null && FormModelUtil.isTag(table, "table", FormModelUtil.getNamespaceUri())) {
                NodeList nl = table.getChildNodes();
                for (int rowIndex = 0; rowIndex < nl.getLength(); rowIndex++) {
                    Node childRow = nl.item(rowIndex);
                    if (isRow(childRow)) {
                        int stopWatchSlice = 0;
                        NodeList cellNodes = getCellNodes(childRow);
                        colNum = 0;
                        if (td != null & cellNodes != null) {
                            if (cellNodes.getLength() > 0) {
                                for (int index = 0; index < defaultArray.length; index++) {
                                    // Example: a first row with A rowspan=2 and then B gives
                                    // [2,1]. In the next row column 0 holds 2, which becomes 1 and
                                    // is skipped, so that row's first cell C lands at column 1.
                                    if (defaultArray[index] > 1) {
                                        defaultArray[colNum] = defaultArray[index] - 1;
                                        colNum++;
                                    } else if (stopWatchSlice > -1 && stopWatchSlice < cellNodes.getLength()) {
                                        Node cell = cellNodes.item(stopWatchSlice);
                                        if (isCell(cell)) {
                                            // Returning before the span is recorded gives the
                                            // cell's leftmost column.
                                            if (cell.equals(td)) {
                                                return colNum;
                                            }
                                            int colSpan = getColSpan(cell);
                                            int rowSpan = getRowSpan(cell);
                                            // Each column the cell spans records its rowspan;
                                            // index skips the extra columns so it stays in step
                                            // with colNum.
                                            if ((0 < colSpan) && (0 < rowSpan)) {
                                                for (int runner = 0; runner < colSpan; runner++) {
                                                    if (colNum < defaultArray.length) {
                                                        defaultArray[colNum] = rowSpan;
                                                    }
                                                    colNum++;
                                                }
                                                index = index + colSpan - 1;
                                            }
                                            stopWatchSlice++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Returns the position of row among the table's direct tr children, counting from 0. A td
     * passed in also matches, giving the index of the row that holds it. Returns -1 if neither is
     * found.
     */
    public static int getRowIndex(Node row, Node table) {
        int rowNum = 0;
        NodeList rows = getRowsFromTable(table);
        if (rows != null) {
            for (rowNum = 0; rowNum < rows.getLength(); rowNum++) {
                if (rows.item(rowNum) == row) {
                    return rowNum;
                } else {
                    //now we have to look at the cells in the row to see if they equal the row
                    NodeList cells = getCellNodes(rows.item(rowNum));
                    if (cells != null) {
                        for (int index = 0; index < cells.getLength(); index++) {
                            if (cells.item(index) == row) {
                                return rowNum;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Returns the cell that covers grid column index in the given row, using the same
     * rowspan-aware walk as getColIndex(Node, Node); a cell with colspan 2 at column 0 is returned
     * for index 0 or 1. Returns null when a cell spanning down from an earlier row holds the
     * column, when the column is out of range, or when the row is not in the table.
     */
    public static Node getCellAtIndex(int index, Node row, Node table) {
        Node firstRow = getFirstRow(table);
        if (firstRow == null || !isRow(firstRow)) {
            return null;
        }
        int numColumns = getNumColsInRow(firstRow);
        if (-1 < numColumns) {
            int[] defaultArray = new int[numColumns];
            int colNum = 0;
            if (table != null && FormModelUtil.isTag(table, "table", FormModelUtil.getNamespaceUri())) {
                NodeList nl = table.getChildNodes();
                for (int rowIndex = 0; rowIndex < nl.getLength(); rowIndex++) {
                    Node childRow = nl.item(rowIndex);
                    if (isRow(childRow)) {
                        int stopWatchSlice = 0;
                        NodeList cellNodes = getCellNodes(childRow);
                        colNum = 0;
                        if (cellNodes != null && cellNodes.getLength() > 0) {
                            for (int outerIndex = 0; outerIndex < defaultArray.length; outerIndex++) {
                                if (defaultArray[outerIndex] > 1) {
                                    defaultArray[colNum] = defaultArray[outerIndex] - 1;
                                    colNum++;
                                } else if (stopWatchSlice > -1 && stopWatchSlice < cellNodes.getLength()) {
                                    Node cell = cellNodes.item(stopWatchSlice);
                                    if (isCell(cell)) {
                                        if (row.equals(childRow) && colNum == index) {
                                            return cell;
                                        }
                                        int colSpan = getColSpan(cell);
                                        int rowSpan = getRowSpan(cell);
                                        if ((0 < colSpan) && (0 < rowSpan)) {
                                            for (int runner = 0; runner < colSpan; runner++) {
                                                if (colNum < defaultArray.length) {
                                                    defaultArray[colNum] = rowSpan;
                                                }
                                                // This is checked for every spanned column, so an
                                                // index inside a colspan also finds the cell.
                                                if (colNum == index) {
                                                    if (childRow.equals(row)) {
                                                        return cell;
                                                    }
                                                }
                                                colNum++;
                                            }
                                            outerIndex = outerIndex + colSpan - 1;
                                        }
                                        stopWatchSlice++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Reads colspan as an integer; a missing or non-numeric value counts as 1, while any parsed
     * number, zero or negative included, is returned unchanged.
     */
    public static int getColSpan(Node cell) {
        String attribute = FormModelUtil.getAttribute((Element) cell, "colspan");
        if (attribute != null) {
            try {
                return Integer.parseInt(attribute);
            } catch (NumberFormatException ex) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Sums the colspans of the given cell and every later td sibling, so passing a row's first
     * cell gives that row's width.
     */
    public static int getNumColumnsFromColumn(Node firstCell) {
        int numCols = 0;
        Node current = firstCell;
        while (current != null) {
            if (isCell(current)) {
                numCols += getColSpan(current);
            }
            current = current.getNextSibling();
        }
        return numCols;
    }

    /**
     * Returns the widest row's colspan total; rowspans from above are not added, so a row
     * shortened by them counts fewer columns.
     */
    public static int getNumColumnsFromTable(Node table) {
        int numCols = 0;

        if (table != null) {
            NodeList rows = table.getChildNodes();
            for (int x = 0; x < rows.getLength(); x++) {
                Node row = rows.item(x);
                if (isRow(row)) {
                    int rowCount = 0;
                    NodeList cells = row.getChildNodes();
                    for (int y = 0; y < cells.getLength(); y++) {
                        Node cell = cells.item(y);
                        if (isCell(cell)) {
                            rowCount += getColSpan(cell);
                        }
                    }
                    numCols = Math.max(numCols, rowCount);
                }
            }
        }
        return numCols;
    }

    /**
     * Counts the given node, if it is a row, and every later tr sibling.
     */
    public static int getNumRowsFromRow(Node firstRow) {
        int numRows = 0;
        Node current = firstRow;
        while (current != null) {
            if (isRow(current)) {
                numRows++;
            }
            current = current.getNextSibling();
        }
        return numRows;
    }

    public static int getNumRowsFromTable(Node tableTag) {
        int numRows = 0;
        if (tableTag != null) {
            NodeList childNodes = tableTag.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (isRow(child)) {
                    numRows++;
                }
            }
        }
        return numRows;
    }

    /**
     * Unlike getCellNodes, this returns an empty list, not null, when there are no rows or the
     * table is null.
     */
    public static NodeList getRowsFromTable(Node tableTag) {
        XMLNodeList rowList = new XMLNodeList();

        if (tableTag != null) {
            NodeList nl = tableTag.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node child = nl.item(i);
                if (isRow(child)) {
                    rowList.appendNode(child);
                }
            }
        }
        return rowList;
    }

    /**
     * Same rules as getColSpan, applied to the rowspan attribute.
     */
    public static int getRowSpan(Node cell) {
        String attribute = FormModelUtil.getAttribute((Element) cell, "rowspan");
        if (attribute != null) {
            try {
                return Integer.parseInt(attribute);
            } catch (NumberFormatException ex) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Reads the clipboard as a string in the XML transfer format and parses it into a fragment
     * owned by doc, ready for getClipboardCells.
     */
    public static DocumentFragment getXMLClipboard(Document doc) {
        String xmlSource = (String) ClipboardUtil.getContents(XMLTransfer.getInstance());
        ImportSource importSource = new ImportSource(doc);
        DocumentFragment fragment = importSource.getFragment(xmlSource);
        return fragment;
    }

    /**
     * Matching uses only the local name, so a td in any namespace counts; nodes with no local name
     * never match.
     */
    public static boolean isCell(Node cell) {
        if (cell != null && "td".equals(cell.getLocalName())) {
            return true;
        }
        return false;
    }

    public static boolean isRow(Node row) {
        if (row != null && "tr".equals(row.getLocalName())) {
            return true;
        }
        return false;
    }

    public static boolean isTable(Node tableTag) {
        if (tableTag != null && "table".equals(tableTag.getLocalName())) {
            return true;
        }
        return false;
    }

    /**
     * True only for a non-empty list in which every entry is a td; null or empty gives false.
     */
    public static boolean isTableCells(NodeList cells) {
        if (cells != null && cells.getLength() > 0) {
            for (int i = 0; i < cells.getLength(); i++) {
                if (!isCell(cells.item(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies only the style attribute from one element to the other.
     */
    public static void transferStyle(Element fromNode, Element toNode) {
        // Copy the style attribute
        String style = FormModelUtil.getAttribute(fromNode, "style");
        FormModelUtil.setAttribute(toNode, "style", style);
    }

    /**
     * Returns the next tr sibling after row, or null when none follows; the loop stops either on a
     * row or when the siblings run out.
     */
    public static Node getNextRow(Node row) {
        while (row != null) {
            row = row.getNextSibling();
            if (isRow(row)) {
                break;
            }
        }
        return row;
    }
}
