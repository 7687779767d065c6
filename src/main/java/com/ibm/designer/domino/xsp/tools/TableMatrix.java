package com.ibm.designer.domino.xsp.tools;

import com.ibm.designer.domino.xsp.commands.TableModelUtils;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.selection.handlers.TableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.gef.EditPart;
import org.w3c.dom.Node;

/**
 * Lays table cells out in a flat row-major grid where a spanning cell fills every slot it covers.
 */
public class TableMatrix extends TableInfo {

	Vector matrix;
	int columns;
	int rows;

	public TableMatrix(EditPart table) {
		super(table);
		createMatrix();
	}

	public static EditPart getTable(EditPart node) {
		EditPart table = null;

		EditPart currentNode = node;
		// Walks up the parent chain to the nearest table; returns null if none is an ancestor.
		while (currentNode != null) {
			if (isTable(currentNode)) {
				break;
			} else {
				currentNode = currentNode.getParent();
			}
		}

		if (currentNode != null) {
			table = currentNode;
		}

		return table;
	}

	public static EditPart getCell(EditPart node) {
		EditPart cell = null;

		EditPart currentNode = node;
		while (currentNode != null) {
			if (isCell(currentNode)) {
				break;
			} else {
				currentNode = currentNode.getParent();
			}
		}

		if (currentNode != null) {
			cell = currentNode;
		}

		return cell;
	}

	private void createMatrix() {
		List rows = getAllRows();
		int sizeRows = rows.size();
		List cells;
		EditPart rowsItem;
		int cellsCount;
		for (int rowIndex = 0; rowIndex < sizeRows; rowIndex++) {
			rowsItem = (EditPart) rows.get(rowIndex);
			cells = getCells(rowsItem);
			cellsCount = 0;
			EditPart currentCell;
			// Counts the columns this row needs, treating a missing or non-positive colspan as one
			// column.
			for (int cellsIndex = 0; cellsIndex < cells.size(); cellsIndex++) {
				Object cellObject = cells.get(cellsIndex);
				if (cellObject instanceof EditPart) {
					currentCell = (EditPart) cellObject;
					if (currentCell != null) {
						Node node = EditorUtils.getNodeForEditPart(currentCell);
						if (node != null) {
							int colSpan = TableModelUtils.getColSpan(node);
							if (colSpan > 0) {
								cellsCount += colSpan;
							} else {
								cellsCount++;
							}
						}
					}
				}
			}
			// Grows the grid to the row's width before placing cells, so getStartColumn never
			// reads past a row.
			adjustMatrix(sizeRows, cellsCount);
			setCells(rowIndex, cells);
		}

	}

	private void setCells(int rowsIndex, List cells) {

		int previousMatrixColumnIndex = 0;
		for (int index = 0; index < cells.size(); index++) {
			int rowSpan = 1;
			int colSpan = 1;
			EditPart cell = (EditPart) cells.get(index);
			colSpan = getColSpan(cell);
			rowSpan = getRowSpan(cell);
			// the entry has a row above it with a rowSpan > this row
			// try and find the first free slot in the row
			int startMatrixColIndex = getStartColumn(rowsIndex, previousMatrixColumnIndex, colSpan);
			// Grows the grid again when a row or column span reaches past the current bounds.
			adjustMatrix(rowsIndex + rowSpan, startMatrixColIndex + colSpan);
			for (int index1 = 0; index1 < rowSpan; index1++) {
				for (int index2 = 0; index2 < colSpan; index2++) {
					// Slot index is row * columns + column; with 4 columns, row 2 column 1 is slot
					// 9.
					matrix.set((columns * (rowsIndex + index1)) + startMatrixColIndex + index2, cell);
				}
			}
			// The next cell searches from just after this one, keeping cells left to right.
			previousMatrixColumnIndex = startMatrixColIndex + colSpan;
		}
	}

	/**
	 * Finds the first run of colSpan free slots at or after startMatrixColIndex in the row;
	 * returns columns when none fits.
	 */
	private int getStartColumn(int rowsIndex, int startMatrixColIndex, int colSpan) {
		int index = (columns * rowsIndex);
		int indexMax = index + columns;
		int current = index + startMatrixColIndex;
		while (current < indexMax) {
			int start = current;
			// Caps the run at the row end so the search never spills into the next row.
			int max = ((current + colSpan) <= indexMax ? current + colSpan : indexMax);
			while ((current < max) && (matrix.get(current) == null)) {
				current++;
			}
			if (current >= max) {
				// Converts the absolute start of the free run back to the run's starting column.
				return start - index;
			}
			// skip the occupied slot
			current++;
		}
		return columns;
	}

	private void adjustMatrix(int newRowTotal, int newColTotal) {
		// Only ever grows; both dimensions stay at least their current size.
		if ((columns < newColTotal) || (rows < newRowTotal)) {
			newColTotal = Math.max(columns, newColTotal);
			newRowTotal = Math.max(rows, newRowTotal);
			Vector newMatrix = new Vector(newColTotal * newRowTotal);
			newMatrix.setSize(newColTotal * newRowTotal);
			if (matrix != null) {
				// we copy to keep the row and cell association
				for (int i = 0; i < rows; i++) {
					int index = columns * i;
					// Each row is copied at its new stride, since a wider row shifts every later
					// row's offset.
					int index1 = newColTotal * i;

					for (int j = 0; j < columns; j++) {
						newMatrix.set(index1 + j, matrix.get(index + j));
					}
				}

				// we dispose the old matrix
				matrix.clear();
			}
			matrix = newMatrix;
			columns = newColTotal;
			rows = newRowTotal;
		}
	}

	/**
	 * This method returns the index of a given cell in the matrix
	 */
	public int getIndex(EditPart cell) {
		// A spanning cell fills many slots; indexOf gives the first, its top-left corner.
		return matrix.indexOf(cell);
	}

	/**
	 * This method returns the row number for a given index
	 */
	public int getRow(int index) {
		return index / columns;
	}

	/**
	 * This method returns the column number for a given index
	 */
	public int getColumn(int index) {
		return index % columns;
	}

	/**
	 * Returns cellA, the cells inside the smallest rectangle covering both cells and every span
	 * they cut, then cellB; null if the cells are not in the same table.
	 */
	public List getRectangle(EditPart cellA, EditPart cellB) {
		List list = null;

		if (isValid(cellA, cellB)) {
			list = new ArrayList();
			list.add(cellA);

			if (cellA == cellB) {
				// they are the same cell
				return list;
			}

			// retrieve the index for each cell
			int indexA = getIndex(cellA);
			int indexB = getIndex(cellB);

			// convert the index to columns and row
			int colA = getColumn(indexA);
			int rowA = getRow(indexA);

			int colB = getColumn(indexB);
			int rowB = getRow(indexB);

			// get min and max values
			int min_col = colA <= colB ? colA : colB;
			int max_col = colA <= colB ? colB : colA;

			int min_row = rowA <= rowB ? rowA : rowB;
			int max_row = rowA <= rowB ? rowB : rowA;

			boolean colChanged = true;
			boolean rowChanged = true;
			// Expanding rows can pull in spans that widen the columns and the reverse, so both
			// repeat until neither changes.
			while (rowChanged || colChanged) {
				if (rowChanged) {
					int new_row = getExpandedRow(min_row, min_col, max_col, true);
					int new_maxrow = getExpandedRow(max_row, min_col, max_col, false);
					rowChanged = !((min_row == new_row) && (max_row == new_maxrow));
					if (rowChanged) {
						min_row = new_row;
						max_row = new_maxrow;
					}
				}

				if (colChanged) {
					int new_col = getExpandedColumn(min_col, min_row, max_row, true);
					int new_maxcol = getExpandedColumn(max_col, min_row, max_row, false);
					colChanged = !((min_col == new_col) && (max_col == new_maxcol));
					if (colChanged) {
						min_col = new_col;
						max_col = new_maxcol;
					}
				}
			}

			int currentRow = min_row;
			int currentColumn;
			while (currentRow <= max_row) {
				currentColumn = min_col;
				while (currentColumn <= max_col) {
					EditPart currentCell = getCell(currentRow, currentColumn);
					// A cell covering several slots is added once per slot; duplicates remain
					// except for cellA and cellB.
					if ((currentCell != cellA) && (currentCell != cellB)) {
						list.add(currentCell);
					}
					currentColumn++;
				}
				currentRow++;
			}

			list.add(cellB);
		}
		return list;
	}

	private boolean isValid(EditPart cellA, EditPart cellB) {
		boolean valid = false;
		if (cellA != null && cellB != null) {
			if (isCell(cellA) && isCell(cellB)) {
				EditPart tableA = getTable(cellA);
				EditPart tableB = getTable(cellB);
				if (tableA == tableB) {
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * Moves col outward to the farthest column reached by any cell crossing col in the given rows.
	 */
	private int getExpandedColumn(int col, int startRow, int endRow, boolean min) {
		int newCol;
		int currentRow;
		EditPart currentCell;
		if (min) {
			newCol = col;
			currentRow = startRow;
			while (currentRow <= endRow) {
				// retrieves the cell given a row and a column
				currentCell = getCell(currentRow, col);
				// calculate the minimum value
				int newColTest = getMinColumn(currentCell, currentRow, col);
				if (newCol > newColTest) {
					// we found a lower value
					newCol = newColTest;
				}
				currentRow++;
			}
		} else {
			newCol = col;
			currentRow = startRow;
			while (currentRow <= endRow) {
				// retrieves the cell given a row and a column
				currentCell = getCell(currentRow, col);
				// calculate the maximum value
				int newColTest = getMaxColumn(currentCell, currentRow, col);
				if (newCol < newColTest) {
					// we found a bigger value
					newCol = newColTest;
				}
				currentRow++;
			}

		}

		return newCol;
	}

	/**
	 * Moves row outward to the farthest row reached by any cell crossing row in the given columns.
	 */
	private int getExpandedRow(int row, int startCol, int endCol, boolean min) {
		int newRow;
		int currentCol;
		EditPart currentCell;
		if (min) {
			newRow = row;
			currentCol = startCol;
			while (currentCol <= endCol) {
				// retrieves the cell given a row and a column
				currentCell = getCell(row, currentCol);
				// calculate the minimum value
				int newRowTest = getMinRow(currentCell, row, currentCol);
				if (newRow > newRowTest) {
					// we found a lower value
					newRow = newRowTest;
				}
				currentCol++;
			}
		} else {
			newRow = row;
			currentCol = startCol;
			while (currentCol <= endCol) {
				// retrieves the cell given a row and a column
				currentCell = getCell(row, currentCol);
				// calculate the maximum value
				int newRowTest = getMaxRow(currentCell, row, currentCol);
				if (newRow < newRowTest) {
					// we found a bigger value
					newRow = newRowTest;
				}
				currentCol++;
			}
		}
		return newRow;
	}

	/**
	 * Steps up while the same cell fills the slot, giving the cell's top row in that column.
	 */
	private int getMinRow(EditPart cell, int row, int col) {
		int min = row - 1;
		while ((min >= 0) && (getCell(min, col) == cell)) {
			min--;
		}
		min++;
		return min;
	}

	private int getMaxRow(EditPart cell, int row, int col) {
		int max = row + 1;
		while ((max < rows) && (getCell(max, col) == cell)) {
			max++;
		}
		max--;
		return max;
	}

	private int getMinColumn(EditPart cell, int row, int col) {
		int min = col - 1;
		while ((min >= 0) && (getCell(row, min) == cell)) {
			min--;
		}
		min++;
		return min;
	}

	private int getMaxColumn(EditPart cell, int row, int col) {
		int max = col + 1;
		while ((max < columns) && (getCell(row, max) == cell)) {
			max++;
		}
		max--;
		return max;
	}

	/**
	 * Out-of-range positions yield null instead of an exception.
	 */
	public EditPart getCell(int row, int col) {
		if ((row >= 0) && (row < rows) && (col >= 0) && (col < columns)) {
			return (EditPart) matrix.get((row * columns) + col);
		} else {
			return null;
		}
	}

}
