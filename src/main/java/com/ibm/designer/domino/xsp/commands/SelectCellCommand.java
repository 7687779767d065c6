package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

/**
 * Command to navigate from one cell to the next
 * 
 */
public class SelectCellCommand extends TableCommand {

	private Node	_currentNode;
	private boolean	_isForward;

	/**
	 * Construct a SelectCellCommand
	 * @param label
	 *            the label string for the command
	 * @param tableNode
	 *            the DOM table element for which we are tracing rows and
	 *            columns
	 * @param host
	 *            the EditPart that drives this command
	 * @param currentNode
	 *            the anchor cell used to navigate during this command
	 * @param isForward
	 *            if true, move forward one cell, if false, move back one cell
	 */
	public SelectCellCommand(String label, Node tableNode, EditPart host,
			Node currentNode, boolean isForward) {
		super(label, tableNode, host);

		_currentNode = currentNode;
		_isForward = isForward;
	}

	/**
	 * Traverse the cells in the table for which the command was constructed. If
	 * we are moving forward and hit the end of the table, automatically create
	 * a new row and position the cursor in the first cell of the newly created
	 * last row. If we are moving back and hit the first cell of the first row,
	 * do not move the cursor
	 */
	protected void executeCommand() {
		Node nextCell = null;
		if (_isForward) {
			// Tabbing forward from the last cell of the last row appends a new row with the same
			// column count, and the caret moves to its first cell.
			if (_currentNode.equals(getLastCell(getLastRow()))) {
				Node newRow = createRow(getNumColumns());
				Node tableNode = getTableNode();
				tableNode.appendChild(newRow);

				nextCell = getFirstCell(newRow);
				
				// The new row is built from existing markup, so ids in the table are made unique
				// again before the change ends.
				FormModelUtil.ensureUniqueIds(tableNode
						.getOwnerDocument(), getTableNode(),
						getFacesRegistry());

			} else {
				nextCell = getNextCell(_currentNode);
				// At the end of a row, the move continues with the first cell of the next row.
				if (nextCell == null) {
					Node nextRow = getNextRow(_currentNode.getParentNode());
					nextCell = getFirstCell(nextRow);
				}
			}

		} else {
			nextCell = getPrevCell(_currentNode);
			if (nextCell == null) {
				Node prevRow = getPreviousRow(_currentNode
						.getParentNode());
				nextCell = getLastCell(prevRow);
			}
		}
		// If no neighbouring cell is found, the selection is left as it is.
		if (nextCell != null) {
			setNode(nextCell);
		}
	}

	/**
	 * Notify the caller if it is okay to move the cursor position before/after
	 * the table
	 * 
	 * @return false when back-tabbing from the first cell in the first row,
	 *         otherwise true
	 */
	protected boolean doCanExecute() {
		// Back-tab from the very first cell is refused here, so executeCommand never has to handle
		// a missing previous row.
		if (!_isForward) {
			Node firstRow = getRows().item(0);
			Node firstCell = getFirstCell(firstRow);
			if (_currentNode.equals(firstCell)) {
				return false;
			}
		}
		return true;
	}
}
