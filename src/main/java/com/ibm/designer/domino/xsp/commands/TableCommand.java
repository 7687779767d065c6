/*
 * Provides the shared DOM helpers that table-editing commands use on one table node and its edit
 * part: finding rows and cells among sibling nodes, creating new cells and rows, inserting or
 * appending columns, and rescaling percentage column widths. New nodes are built in the table's
 * owner document with a namespace prefix that is resolved once and cached. Column insertion walks
 * the rows from top to bottom and carries span records between rows so that cells already covered
 * by a widened spanning cell get no new cell. Width rescaling reads only the first row and uses
 * the edit part registry to convert non-percentage widths to percent.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.commons.css.CSSLength;
import com.ibm.commons.css.CSSStyleTagWrapper;
import com.ibm.commons.css.ConversionUtils;
import com.ibm.commons.css.FormatBean;
import com.ibm.commons.css.api.CSSLengthUnits;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.tools.RowSpanInfo;
import com.ibm.designer.domino.xsp.util.FigureContext;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.selection.XMLNodeList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TableCommand extends DefaultCommand {

	//The table Node to Command act on
	private Node _tableNode;
	/**
	 * Namespace prefix cached by getPrefix after its first call.
	 */
	private String _prefix;
	/**
	 * Used only by reProportionColumns to reach the viewer's edit part registry and find each
	 * cell's edit part for unit conversion.
	 */
	private EditPart _tableEditPart;

	public TableCommand(String label, Node tableTagNode, EditPart tableEditPart) {
		super(label);
		_tableNode = tableTagNode;
		_tableEditPart = tableEditPart;
	}	
	
	/**
	 * The prefix is resolved once and then cached, so expectedPrefix matters only on the first
	 * call: whichever of createCell ("td") or createRow ("tr") runs first decides the prefix for
	 * both.
	 */
	private String getPrefix(String expectedPrefix) {
		if (_prefix == null) {
			_prefix = FormModelUtil.getPrefix(_tableNode.getOwnerDocument(), getNamespaceUri(), getFacesRegistry(), expectedPrefix);
		}
		return _prefix;
	}
	
	private String getNamespaceUri() {
		return FormModelUtil.getNamespaceUri();
	}

	/**
	 * Appends numToAdd new cells to the end of every row. Only the first row's new cells copy the
	 * width of that row's rightmost cell. For example, adding 2 columns to 3 rows creates 6 cells,
	 * and just the 2 in the first row get a width style.
	 */
	protected void appendColumns(int numToAdd) {
		NodeList rows = getRows();
		boolean firstTime = true;
		List rowSpanInfoList = new ArrayList();

		if (rows != null) {		
			for (int i = 0; i < rows.getLength(); i++) {
				rowSpanInfoList = new ArrayList();

				NodeList cells = getCells(rows.item(i));
				int columnsInRow = cells.getLength();
				for (int k = 0; k < numToAdd; k++) {	
					Element insertEl = (Element)createCell();
					if (firstTime) {
						// When no cell is found at that index, the null check skips copying the
						// width.
						Node rightMostCell = TableModelUtils.getCellAtIndex(columnsInRow-1, rows.item(i), getTableNode());
						if (rightMostCell != null){	
							String style = FormModelUtil.getAttribute((Element)rightMostCell, "style");							
							CSSStyleTagWrapper styleWrapper = new CSSStyleTagWrapper(style);
							String widthVal = styleWrapper.getAttribute("width");
							
							// A fresh style holding only the width, so the neighbour's other style
							// properties are not copied.
							CSSStyleTagWrapper newStyleTag = new CSSStyleTagWrapper();
							newStyleTag.setAttribute("width", widthVal);
							
							FormModelUtil.setAttribute(insertEl, "style", newStyleTag.getStyleValue());	
						}
					}
					rows.item(i).appendChild(insertEl);
				}
				firstTime = false;
			}
		}	
	}

	/**
	 * insert a column before the given column index in every row
	 * @param numToAdd index of the column to insert before
	 */
	protected void addColumn(int numToAdd) {
		//number of following rows that get no new cell because a spanning cell was widened
		int numMust = 0;
		// Kept outside the loops because after the scan it is reset and reduced to the DOM index
		// of the cell to insert before.
		int j= 0;
		NodeList rows = getRows();
		boolean firstTime = true;
		//list to hold span Info carried over from the previous rows
		List rowSpanInfoList = new ArrayList();
		if (rows != null) {		
			for (int i = 0; i < rows.getLength(); i++) {
				//list to hold rowSpan Info for the current row
				List currentRowSpanInfoList = new ArrayList();
				NodeList cells = getCells(rows.item(i));
				if (cells != null) {
					for (j = 0; j < numToAdd; j++) {	
						Node cell = cells.item(j);
						// The scan stops at the first cell whose table column index reaches the
						// insertion column, so only cells to the left of it are examined.
						if (TableModelUtils.getColIndex(cell, getTableNode()) >= numToAdd) {
							break;//break at col num reached
						}
						if (cell != null) {
							//handle col span >1 check if needs to be shifted
							int cellColSpan = TableModelUtils.getColSpan(cell);
							int cellRowSpan = TableModelUtils.getRowSpan(cell);
							if (cellColSpan > 1) {
								// The cell runs across the insertion column, so it is widened
								// instead of given a neighbour. For example, at column 2 a cell at
								// index 1 with colspan 3 gives 1+2=3 >= 2, so its colspan becomes
								// 4. numMust becomes its rowspan, or 1, which makes that many
								// rows, this one included, skip insertion.
								if (((j + (cellColSpan-1)) >= numToAdd)) {
									String widthVal = Integer.toString(cellColSpan + 1);
									FormModelUtil.setAttribute((Element)cell, "colspan", widthVal);
									if (numMust < 1) numMust = 1;
									if (cellRowSpan > 1) {
										numMust = (cellRowSpan > numMust) ? cellRowSpan: numMust;
									}
								}else{
									// This spanning cell ends before the insertion point. Its
									// extra columns are recorded so this row's DOM index can
									// be reduced by colspan-1.
									rowSpanInfoList.add(new RowSpanInfo(-1, 1, (cellColSpan-1)));
								}
							}
							if (cellRowSpan > 1) {
								// Recorded for the following rows, where each entry reduces that
								// row's insertion index by its colspan until its counter falls
								// below 1.
								currentRowSpanInfoList.add(new RowSpanInfo(-1, cellRowSpan, cellColSpan));
							}
						}
					}
					List removeList = new ArrayList();	
					// Starts from the column number and subtracts the columns taken by earlier
					// spanning cells. For example, inserting at column 3 in a row whose index 0
					// cell has colspan 2 records 1, so j becomes 2, the index of the cell at
					// column 3.
					j = numToAdd;
					for (int k = 0; k < rowSpanInfoList.size(); k++) {
						j = j - ((RowSpanInfo)rowSpanInfoList.get(k)).getColSpan();
						((RowSpanInfo)rowSpanInfoList.get(k)).decrementRowSpan();	
						if  (((RowSpanInfo)rowSpanInfoList.get(k)).getRowSpan() < 1) {
							removeList.add(rowSpanInfoList.get(k));	
						}
					}	
					//remove the used up rowSpane cells
					for (int k = 0; k < removeList.size(); k++) {
						rowSpanInfoList.remove((RowSpanInfo)removeList.get(k));
					}					
					// This row's slot is already covered by a widened cell, so no cell is inserted
					// and one of the remaining skips is used up.
					if (numMust > 0) {
						numMust--;
					} else {
						Node currentCell = cells.item(j);
						Node row = rows.item(i);
						Node insertCell = createCell();
						//copy the width of the neighbouring cell to the new cell
						if (firstTime) {
							Node rightMostCell = currentCell;
							if (rightMostCell != null) {	
								String style = FormModelUtil.getAttribute((Element)rightMostCell, "style");							
								CSSStyleTagWrapper styleWrapper = new CSSStyleTagWrapper(style);
								String widthVal = styleWrapper.getAttribute("width");
								
								CSSStyleTagWrapper newStyleTag = new CSSStyleTagWrapper();
								newStyleTag.setAttribute("width", widthVal);
								
								FormModelUtil.setAttribute((Element)insertCell, "style", newStyleTag.getStyleValue());	
							}
							firstTime = false;
						}
						if (currentCell != null) { 
							row.insertBefore(insertCell, currentCell);
						}else{ 
							row.appendChild(insertCell);
						}
					}
				}
				//add any remaining rowSpans to overall ruleset
				for (int k = 0; k < currentRowSpanInfoList.size(); k++) {
					rowSpanInfoList.add((RowSpanInfo)currentRowSpanInfoList.get(k));
				}
				
				cells = null;
			}
		}
	}
	
	/**
	 * proportion the current column (widths)
	 */
	protected void reProportionColumns() {
		// Rescales only the percentage-width cells of the first row so that all the first row's
		// widths add up to 100 percent. Widths in other units are converted to percent and counted
		// in the total, but they are not rewritten.
		Element tableEl = (Element)getTableNode();
		
		//Only consider the first row
		Element row = (Element)DOMUtil.getChildElementsByTagNameNS(tableEl, FormModelUtil.getNamespaceUri(), "tr").item(0);
		
		List colList = new ArrayList();
		List widthVals = new ArrayList();
		double totalWidth = 0;
		double percentTotal = 0;

		if (row != null) {
			//Get all the cells in the first row
			NodeList cells =  DOMUtil.getChildElementsByTagNameNS(row, FormModelUtil.getNamespaceUri(), "td");
			for (int k = 0; k < cells.getLength(); k++) {
				Element currentCell = (Element)cells.item(k);
				String currentStyleAttr = FormModelUtil.getAttribute(currentCell, "style");
				FormatBean formatBean = new FormatBean(currentStyleAttr);
				CSSLengthUnits widthUnits = formatBean.getWidthUnits();
				
				//If one of the cells from the first row has no or undefined width, there is no point looking at
				//the rest of the cells. Cancel calculation.
				if (widthUnits == null || widthUnits.getValue() == 3) {
					return;
				}
				double percentWidth;
				//Cells with a percentage width are collected for redistribution
				if (widthUnits.getValue() == 2) {
					Double percent = formatBean.getWidth();
					if (percent != null) {
						percentWidth = percent.doubleValue();
					}else{
						percentWidth = 0;
					}
					percentTotal += percentWidth;
					colList.add(currentCell);
					widthVals.add(new Double(percentWidth));
				}else{
					Double width = formatBean.getWidth();
					float cssFloat = 0;
					if (width != null) {
						cssFloat = width.floatValue();
					}
					// The pixel conversion goes through the cell's figure, so the cell must have
					// an edit part in the viewer registry.
					CSSLength cssLength = new CSSLength(cssFloat, widthUnits);
					EditPart cellPart = (EditPart)_tableEditPart.getViewer().getEditPartRegistry().get(currentCell);
					FigureContext context = new FigureContext(cellPart);								
					double pixelVal = ConversionUtils.convertLengthToPixels(cssLength, context , false);
					percentWidth = ConversionUtils.convertPixelsToLength(pixelVal, CSSLengthUnits.PERCENT_LITERAL, context , false).getValue();
				}
				totalWidth += percentWidth;
			}
			
			//Code to distribute the percentage width over each cell.
			double diff = 0;
			// diff is how far the total is from 100; when the total is exactly 100 it stays 0 and
			// the widths are rewritten unchanged.
			if (totalWidth > 100) {
				diff = totalWidth - 100;
			}else if (totalWidth < 100) {
				diff = 100 - totalWidth;
			}
			
			for (int k = 0; k < colList.size(); k++) {
				Element cell = (Element)colList.get(k);
				double oldWidthPer = ((Double)widthVals.get(k)).doubleValue();				
				double newWidthPer = 0;
				// Each percentage cell takes a share of diff in proportion to its width. For
				// example, 30% and 50% cells plus a fixed cell equal to 40% give a total of 120,
				// percentTotal 80 and diff 20, so 30 becomes 22.5 and 50 becomes 37.5, and the row
				// again adds up to 100.
				if (totalWidth > 100) {
					double origPortion = (oldWidthPer/percentTotal) * diff; 
					newWidthPer = oldWidthPer - origPortion;
				}else{
					double origPortion = (oldWidthPer/percentTotal) * diff;
					newWidthPer = oldWidthPer + origPortion;
				}
				
				//set the style
				String currentStyleAttr = FormModelUtil.getAttribute(cell, "style");
				FormatBean formatBean = new FormatBean(currentStyleAttr);
				// Only the width is replaced; FormatBean keeps the rest of the existing style.
				formatBean.setWidth(newWidthPer, CSSLengthUnits.PERCENT_LITERAL);
				String updatedStyle = formatBean.getValue();
				FormModelUtil.setAttribute(cell, "style", updatedStyle);
			}
		}
	}

	/**
	 * create a new cell in the document model provided in the constructor
	 * -according to the namespace of the tag
	 */
	protected Node createCell() {
		return TableModelUtils.createCell(_tableNode.getOwnerDocument(), getPrefix("td"));
	}
	
	/**
	 * Builds a detached row holding numcells empty cells; the caller must insert it into the
	 * table.
	 */
	protected Node createRow(int numcells) {
		Node row = TableModelUtils.createRow(_tableNode.getOwnerDocument(), getPrefix("tr"));
		for (int i = 0; i < numcells; i++) {
			row.appendChild(createCell());
		}
		return row;
	}
	
	protected NodeList getRows() {
		// Matches elements by namespace URI and the local name tr, unlike getFirstRow and its
		// neighbours, which walk sibling nodes using isRow.
		NodeList rows = DOMUtil.getChildElementsByTagNameNS((Element)getTableNode(), FormModelUtil.getNamespaceUri(), "tr");
		return rows;
	}
	
	/**
	 * Text and other non-cell children are skipped, so item k is the k-th cell rather than the
	 * k-th child node, which is what addColumn relies on when it picks the node to insert before.
	 */
	protected NodeList getCells(Node rowNode) {
		XMLNodeList cellList = new XMLNodeList();

		if (rowNode != null) {
			NodeList children = rowNode.getChildNodes();
			for (int k = 0; k < children.getLength(); k++) {
				Node child = children.item(k);
				if (TableModelUtils.isCell(child)) {
					cellList.appendNode(child);
				}
			}
		}
	
		return cellList;
		
	}
	
	/**
	 * When the first child is not a cell, the search continues forward through its siblings; the
	 * result is null for a null row or when no cell follows.
	 */
	protected Node getFirstCell(Node row) {
		Node nodeToReturn = null;
		if (row != null) {
			Node firstChild = row.getFirstChild();
			if (TableModelUtils.isCell(firstChild)) {
				return firstChild;
			}else{
				return (getNextCell(firstChild));
			}
		}
		
		return nodeToReturn;
	}
	
	protected Node getFirstRow() {
		Node nodeToReturn = null;
		if (_tableNode != null) {
			nodeToReturn = _tableNode.getFirstChild();
		}
		while(!TableModelUtils.isRow(nodeToReturn) && nodeToReturn != null) {
			nodeToReturn = nodeToReturn.getNextSibling();
		}		
		return nodeToReturn;
	}
	
	/**
	 * These sibling walkers move before testing, so the starting node is never returned, and they
	 * yield null when the end of the sibling list is reached.
	 */
	protected Node getPrevCell(Node node) {
		Node nodeToReturn = node;
		while (nodeToReturn != null) {
			nodeToReturn = nodeToReturn.getPreviousSibling();
			if (TableModelUtils.isCell(nodeToReturn)) break;
		}
		return nodeToReturn;	
	}
	protected Node getNextCell(Node node) {
		Node nodeToReturn = node;
		while (nodeToReturn != null) {
			nodeToReturn = nodeToReturn.getNextSibling();
			if (TableModelUtils.isCell(nodeToReturn)) break;
		}
		return nodeToReturn;	
	}	
	protected Node getPreviousRow(Node node) {
		Node nodeToReturn = node;
		while (nodeToReturn != null) {
			nodeToReturn = nodeToReturn.getPreviousSibling();
			if (TableModelUtils.isRow(nodeToReturn)) break;
		}
		return nodeToReturn;	
	}
	protected Node getNextRow(Node node) {
		Node nodeToReturn = node;
		while (nodeToReturn != null) {
			nodeToReturn = nodeToReturn.getNextSibling();
			if (TableModelUtils.isRow(nodeToReturn)) break;
		}
		return nodeToReturn;	
	}
	
	/**
	 * Unlike the sibling walkers, this checks the last child itself before moving backward.
	 */
	protected Node getLastRow() {
		Node nodeToReturn = null;
		if (_tableNode != null) {
			nodeToReturn = _tableNode.getLastChild();
		}
		while (nodeToReturn != null) {
			if (TableModelUtils.isRow(nodeToReturn)) {
				break;
			}
			nodeToReturn = nodeToReturn.getPreviousSibling();
		}
		return nodeToReturn;
	}

	/**
	 * Returns the row's last cell child, or null for a null node or a row with no cell.
	 */
	protected Node getLastCell(Node node) {
		Node nodeToReturn = null;
		if (node != null) {
			nodeToReturn = node.getLastChild();
		}
		while (nodeToReturn != null) {
			if (TableModelUtils.isCell(nodeToReturn)) {
				break;
			}
			nodeToReturn = nodeToReturn.getPreviousSibling();
		}
		return nodeToReturn;
	}
	protected int getNumColumns() {
		return TableModelUtils.getNumColumnsFromTable(getTableNode());
	}

	protected Node getTableNode() {
		return _tableNode;
	}
	
	/**
	 * Returns true when no row holds a cell, including a null table or a table with no rows;
	 * non-row children are ignored.
	 */
	protected boolean isTableEmpty() {
		if (getTableNode() != null) {
			NodeList nodes = getTableNode().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node row = nodes.item(i);
				if (TableModelUtils.isRow(row)) {
					if (!isRowEmpty(row)) {
						return false;
					}
				}				
			}
			return true;
		}
		return true;
	}	
	
	/**
	 * A null row, or a row whose children include no cell, counts as empty.
	 */
	protected boolean isRowEmpty(Node row) {
		if (row != null) {
			NodeList cells = row.getChildNodes();				
			for (int i = 0; i < cells.getLength(); i++) {
				Node cell = cells.item(i);
				if (TableModelUtils.isCell(cell)) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

}
