package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.swt.widgets.Listener;

/**
 * Told of clicks on the cells of one column of a DynamicTable. An extension gives the index
 * among its own columns; the table shifts it to the table's index once (reindexed).
 */
public abstract class TableCellSelectionListener implements Listener {

	/**
	 * Relative to the extension's own columns until reindexed is set, then the table's index.
	 */
	private int columnIndex;
	/**
	 * Guards against shifting the index a second time.
	 */
	private boolean reindexed;

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public boolean isReindexed() {
		return reindexed;
	}

	public void setReindexed(boolean reindexed) {
		this.reindexed = reindexed;
	}
}
