package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The labels of the columns of one DynamicTableExtension; the column indexes it gets are relative
 * to the extension's columns.
 */
public abstract class TableLabelProvider implements ITableLabelProvider {

	private DynamicTable table;
	private DynamicTableExtension extension;

	/** Called by the table when the extension is added. */
	public void setTable(DynamicTable table, DynamicTableExtension extension) {
		this.table = table;
		this.extension = extension;
	}

	public DynamicTable getTable() {
		return table;
	}

	public DynamicTableExtension getExtension() {
		return extension;
	}

	/** The tool tip of the cell, null for none. */
	/** The table's column of the index relative to this extension. */
	public TableColumn getColumn(int columnIndex) {
		// The table is null until setTable has run, so calling this before the extension is added
		// throws a NullPointerException.
		return getTable().getColumn(extension, columnIndex);
	}

	/**
	 * Null means the cell shows no tool tip; override to supply one.
	 */
	public String getColumnToolTipText(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Listeners are not kept, so no label-change notice is ever sent to a viewer.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		// False tells a viewer that no property change alters a label.
		return false;
	}

	public void dispose() {
	}
}
