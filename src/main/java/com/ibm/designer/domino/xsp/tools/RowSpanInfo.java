/*
 * Records a cell's column index and column span, plus a row span that counts down the rows the
 * cell still covers.
 */
package com.ibm.designer.domino.xsp.tools;

public class RowSpanInfo {

	private int colIndex;
	private int rowSpan;
	private int colSpan;

	public RowSpanInfo(int colIndex, int rowSpan, int colSpan) {
		this.colIndex = colIndex;
		// The stored span leaves out the current row, so a row span of 3 is kept as 2 further
		// rows.
		this.rowSpan = rowSpan - 1;
		this.colSpan = colSpan;
	}

	public void decrementRowSpan() {
		rowSpan--;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public int getColIndex() {
		return colIndex;
	}
}
