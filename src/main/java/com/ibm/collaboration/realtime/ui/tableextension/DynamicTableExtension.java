/*
 * Collects extra table columns and cell selection listeners in lists created on first add, plus
 * one label provider, and hands them back as arrays; a list never added to yields null.
 */
package com.ibm.collaboration.realtime.ui.tableextension;

import java.util.ArrayList;

public class DynamicTableExtension {

	private ArrayList<DynamicTableColumn> columns;
	private ArrayList<TableCellSelectionListener> listeners;
	private TableLabelProvider provider;

	/**
	 * add a dynamic table column
	 * @param column
	 */
	public void addColumn(DynamicTableColumn column) {
		// The list is created only on the first add, with room for two entries, so an extension
		// without columns keeps this field null.
		if(columns==null)
			columns=new ArrayList<DynamicTableColumn>(2);

		columns.add(column);
	}

	/**
	 * add non static selection listener for a table
	 * @param listener
	 */
	public void addTableCellListener(TableCellSelectionListener listener) {
		if(listeners==null)
			listeners=new ArrayList<TableCellSelectionListener>(2);

		listeners.add(listener);
	}

	/**
	 * set a label provider
	 * @param provider
	 */
	public void setLabelProvider(TableLabelProvider provider) {
		this.provider=provider;
	}

	public DynamicTableColumn[] getExtraColumns() {

		// Callers get null here, not an empty array, when no column was ever added.
		if(columns==null)
			return null;

		return columns.toArray(new DynamicTableColumn[columns.size()]);
	}

	public TableCellSelectionListener[] getTableCellListeners() {
		if(listeners==null)
			return null;

		return listeners.toArray(new TableCellSelectionListener[listeners.size()]);
	}

	public TableLabelProvider getLabelProvider() {
		return provider;
	}

	public int getColumnCount() {

		// A never-created list counts as zero columns.
		if(columns==null)
			return 0;

		return columns.size();
	}
}
