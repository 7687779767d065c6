/*
 * Shows the rows of the data node found along the table's parents and edits their cells in place.
 * refresh rebuilds one item per object of the node's data provider, filling each DCTableColumn
 * cell from its label provider or from the attribute value read through the node's loader.
 * getDataNode finds the node again on each use and moves the change listener to it, so data or
 * value changes of that node rebuild the table. A click opens a CompositeEditor over the cell
 * through the TableEditor, and the editor writes each value back through the loader. Column widths
 * are shared out again on each resize and after each rebuild.
 */
package com.ibm.commons.swt.data.controls;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.DataNodeAdapter;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.ILoader;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.commons.swt.data.editors.api.PropertyEditor;
import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The rows of the data node of its parents in a table, one column per attribute. With
 * navigation, selecting a row makes it the node's current row. A cell of an editable column is
 * edited in place with the column's editor and written through the loader.
 */
public class DCTable extends Table {

	/**
	 * When true, a selected row becomes the data node's current row; when false, selection has no
	 * effect on the node.
	 */
	private boolean navigation;
	/**
	 * Only computeSize reads rows and cols, and only when no size hint is given.
	 */
	private int rows = 5;
	private int cols = 40;
	/**
	 * The node the listener is registered on. getCellText and editCell read this field, so
	 * getDataNode must have run first, as refresh does.
	 */
	private DataNode dataNode;
	/**
	 * Holds at most one cell editor. An open editor is disposed before another opens and on every
	 * refresh.
	 */
	private final TableEditor tableEditor;

	/**
	 * Any data or value change rebuilds the whole table, which also closes an open cell editor.
	 */
	private final DataNodeAdapter listener = new DataNodeAdapter() {
		@Override
		public void onDataChanged(DataNode node) {
			refresh();
		}

		@Override
		public void onValueChanged(DataNode node, int index, Object dataObject, IAttribute attr) {
			refresh();
		}
	};

	public DCTable(Composite parent, int style) {
		super(parent, style | SWT.FULL_SELECTION);
		tableEditor = new TableEditor(this);
		// The cell editor fills the full width of its cell.
		tableEditor.grabHorizontal = true;
		addListener(SWT.Selection, e -> {
			DataNode node = getDataNode();
			// getSelectionIndex is -1 when nothing is selected. The check against the current row
			// skips calling setCurrentRow when that row is already current.
			if (navigation && node != null && getSelectionIndex() >= 0 && getSelectionIndex() != node.getCurrentRow()) {
				node.setCurrentRow(getSelectionIndex());
			}
		});
		// Finds the clicked column by testing each cell's bounds. A click inside the bounds of
		// column 1 opens editCell(item, 1).
		addListener(SWT.MouseDown, e -> {
			TableItem item = getItem(new Point(e.x, e.y));
			if (item != null) {
				for (int i = 0; i < getColumnCount(); i++) {
					if (item.getBounds(i).contains(e.x, e.y)) {
						editCell(item, i);
					}
				}
			}
		});
		addListener(SWT.Resize, e -> layoutColumns());
		addDisposeListener(e -> {
			if (dataNode != null) {
				// Detaches the listener so that later node changes no longer call refresh on the
				// disposed table.
				dataNode.removeDataNodeListener(listener);
			}
		});
	}

	/**
	 * SWT's Table throws on subclassing unless checkSubclass is overridden, so this empty body is
	 * needed.
	 */
	@Override
	protected void checkSubclass() {
	}

	public void setNavigation(boolean navigation) {
		this.navigation = navigation;
	}

	/** The height, in rows, the table asks for. */
	public void setRows(int rows) {
		this.rows = rows;
	}

	/** The width, in characters, the table asks for. */
	public void setCols(int cols) {
		this.cols = cols;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		GC gc = new GC(this);
		try {
			int charWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
			if (wHint == SWT.DEFAULT) {
				size.x = Math.max(size.x, cols * charWidth);
			}
			if (hHint == SWT.DEFAULT) {
				// Replaces the computed height rather than taking the larger one. With a header of
				// 25, an item height of 20, rows 5 and a border of 1, the height is 25 + 100 + 2 =
				// 127.
				size.y = getHeaderHeight() + rows * getItemHeight() + 2 * getBorderWidth();
			}
		} finally {
			gc.dispose();
		}
		return size;
	}

	/**
	 * Searches without creating a node and returns null when none is found. When the node found
	 * differs from the cached one, the listener moves to the new one.
	 */
	private DataNode getDataNode() {
		DataNode node = DCUtils.findDataNode(this, false);
		if (node != dataNode) {
			if (dataNode != null) {
				dataNode.removeDataNodeListener(listener);
			}
			dataNode = node;
			if (node != null) {
				node.addDataNodeListener(listener);
			}
		}
		return node;
	}

	/** Shares the width among the columns by their weights. */
	void layoutColumns() {
		int total = 0;
		for (TableColumn c : getColumns()) {
			// A DCTableColumn's weight is its widthUnit. Any other column counts as weight 1.
			total += c instanceof DCTableColumn ? ((DCTableColumn) c).getWidthUnit() : 1;
		}
		int width = getClientArea().width;
		// A total of 0 (no columns, or every weight zero) would divide by zero. The width can be 0
		// before the first layout.
		if (total == 0 || width <= 0) {
			return;
		}
		GC gc = new GC(this);
		int charWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		gc.dispose();
		for (TableColumn c : getColumns()) {
			int unit = c instanceof DCTableColumn ? ((DCTableColumn) c).getWidthUnit() : 1;
			int min = c instanceof DCTableColumn ? ((DCTableColumn) c).getColWidth() * charWidth : 0;
			// With a width of 400 and weights 1 and 3, the columns get 100 and 300. A larger
			// minimum of colWidth times the character width wins, so the sum may exceed the client
			// area.
			c.setWidth(Math.max(min, width * unit / total));
		}
	}

	/**
	 * The label provider takes precedence. Otherwise the value is read through the loader, and
	 * null is returned for a missing attribute or a failed read.
	 */
	private String getCellText(Object row, DCTableColumn column) {
		if (column.getLabelProvider() != null) {
			return column.getLabelProvider().getText(row);
		}
		IAttribute attr = getAttribute(row, column);
		if (attr != null) {
			try {
				return dataNode.getLoader().getValue(row, attr);
			} catch (NodeException e) {
				return null;
			}
		}
		return null;
	}

	private IAttribute getAttribute(Object row, DCTableColumn column) {
		ILoader loader = dataNode != null ? dataNode.getLoader() : null;
		// Returns null when there is no node, loader, row or attribute name. It also returns null
		// when the row's class has no attribute by that name or the lookup throws.
		if (loader == null || row == null || column.getAttributeName() == null) {
			return null;
		}
		try {
			IMember m = loader.getClassOf(row).getMember(column.getAttributeName());
			return m instanceof IAttribute ? (IAttribute) m : null;
		} catch (NodeException e) {
			return null;
		}
	}

	/** Shows the rows of the data node again. */
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		// The open editor sits on an item that removeAll is about to delete.
		if (tableEditor.getEditor() != null) {
			tableEditor.getEditor().dispose();
		}
		// Clearing happens before the node check, so with no node or no data provider the table
		// ends up empty.
		removeAll();
		DataNode node = getDataNode();
		IObjectCollection rowObjects = node != null ? node.getDataProvider() : null;
		if (rowObjects == null) {
			return;
		}
		for (int i = 0; i < rowObjects.size(); i++) {
			Object row = rowObjects.get(i);
			TableItem item = new TableItem(this, SWT.NONE);
			// The row object stays on the item, and editCell reads it back from there.
			item.setData(row);
			for (int c = 0; c < getColumnCount(); c++) {
				if (getColumn(c) instanceof DCTableColumn) {
					item.setText(c, StringUtil.getNonNullString(getCellText(row, (DCTableColumn) getColumn(c))));
				}
			}
		}
		// Selects the current row only when it exists. A current row of 3 with 2 items selects
		// nothing.
		if (node.getCurrentRow() >= 0 && node.getCurrentRow() < getItemCount()) {
			setSelection(node.getCurrentRow());
		}
		layoutColumns();
	}

	private void editCell(final TableItem item, final int columnIndex) {
		// Only an editable DCTableColumn with an attribute that resolves gets an editor.
		if (!(getColumn(columnIndex) instanceof DCTableColumn)) {
			return;
		}
		final DCTableColumn column = (DCTableColumn) getColumn(columnIndex);
		final Object row = item.getData();
		final IAttribute attr = getAttribute(row, column);
		if (!column.isEditable() || attr == null) {
			return;
		}
		if (tableEditor.getEditor() != null) {
			tableEditor.getEditor().dispose();
		}
		// The column's editor object is reused and gets this row and attribute each time.
		PropertyEditor editor = column.getPropertyEditor() != null ? column.getPropertyEditor() : PropertyEditor.getDefaultEditor();
		editor.setContextObject(row);
		editor.setContextAttribute(attr);
		CompositeEditor composite = new CompositeEditor(this);
		composite.setIsComputable(true);
		composite.setPropertyEditor(editor);
		try {
			composite.setValue(dataNode.getLoader().getValue(row, attr));
		} catch (NodeException e) {
			composite.setValue(null);
		}
		composite.addValueListener((e, value) -> {
			try {
				dataNode.getLoader().setValue(row, attr, value, dataNode.getDataChangeNotifier());
				// A refresh between opening the editor and the write may have disposed the item.
				if (!item.isDisposed()) {
					item.setText(columnIndex, StringUtil.getNonNullString(getCellText(row, column)));
				}
			} catch (NodeException ex) {
				// A failed write keeps the editor open and shows the error as its tooltip.
				composite.setToolTipText(ex.getMessage());
			}
		});
		tableEditor.setEditor(composite, item, columnIndex);
	}
}
