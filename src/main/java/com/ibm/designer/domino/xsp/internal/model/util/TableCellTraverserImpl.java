package com.ibm.designer.domino.xsp.internal.model.util;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * Handles keyboard traversal and editing of table cells
 *
 */
public class TableCellTraverserImpl {
	/**
	 * Constant indicating that the first editable cell of the current row
	 * should be edited.
	 */
	public static final int KEY_EDIT_FIRSTCELL_OF_CURRENTROW = SWT.F2;

	// alternate key (Enter) for editing the first cell of the current row
	public static final int KEY_EDIT_FIRSTCELL_OF_CURRENTROW_2 = 13;

	/**
	 * Constant indicating that a cell of the previous row should be edited.
	 */
	public static final int KEY_EDIT_CELL_OF_PREVIOUSROW = SWT.F3;

	/**
	 * Constant indicating that a cell of the next row should be edited.
	 */
	public static final int KEY_EDIT_CELL_OF_NEXTROW = SWT.F4;

	/**
	 * Constant indicating that the next cell should be edited.
	 */
	public static final int KEY_EDIT_NEXTCELL_FROM_CURRENTCELL = SWT.TRAVERSE_TAB_NEXT;

	/**
	 * Constant indicating that the previous cell should be edited.
	 */
	public static final int KEY_EDIT_NEXTCELL_FROM_PREVIOUSCELL = SWT.TRAVERSE_TAB_PREVIOUS;

	protected Table _table;

	protected TableViewer _tableViewer;

	protected Control _tableBody;

	protected CellEditor _cellEditors[];

	protected Control[] _cellControls;

	// total number of columns of the table
	private int _noOfColumns;

	private int _noOfRows;

	// column edited last
	private int _lastColumn = 0;

	// row edited last
	private int _lastRow = 0;

	// indicates if the next cell is editable cell
	private boolean _isCellEditable = false;

	private ITableItemFactory _factory;

	// Listens to TABLE key events
	TableKeyListener _tableKeyListener;

	// Listens to TABLEBODY key events
	TableKeyListener _tableBodyKeyListener;

	// Listens to TABLEBODY traverse events
	TraverseListener _tableBodyTraverseListener;

	// Contains traversal listeners
	CellTraverseListener _cellTraverseListener[];

	// Contains key listeners
	CellKeyListener _cellKeyListener[];

	/**
	 * Constructor
	 * 
	 * @param viewer
	 * @param factory
	 */
	public TableCellTraverserImpl(TableViewer viewer, ITableItemFactory factory) {
		// The factory is only needed for forward traversal past the last cell. The Control[]
		// constructor leaves it null.
		_factory = factory;
		// With a null viewer, no listeners are installed and dispose() returns at once.
		if (viewer == null)
			return;

		Assert.isTrue(viewer.getTable() != null);

		Assert.isTrue(viewer.getCellEditors() != null);

		setTable(viewer.getTable());
		setTableViewer(viewer);
		createCellTraverseListeners();
	}

	public TableCellTraverserImpl(TableViewer viewer, Control[] controls) {
		if (viewer == null)
			return;

		Assert.isTrue(viewer.getTable() != null);

		Assert.isTrue(viewer.getCellEditors() != null);

		setTable(viewer.getTable());
		setTableViewer(viewer);
		_cellControls = controls;
		createCellTraverseListeners();
	}

	/**
	 * Sets the table
	 * 
	 * @param table
	 */
	private void setTable(Table table) {
		_table = table;
		// table is used here before the null check below, so a null table fails at this line. The
		// constructors assert it is non-null.
		_noOfRows = table.getItemCount();
		_noOfColumns = table.getColumnCount();
		if (_table != null) {
			_tableKeyListener = new TableKeyListener();
			_table.addKeyListener(_tableKeyListener);
			// Listener arrays are indexed by column and sized from the column count. Cell editors
			// or controls beyond that count get no listeners.
			_cellTraverseListener = new CellTraverseListener[_noOfColumns];
			_cellKeyListener = new CellKeyListener[_noOfColumns];
		}
	}

	/**
	 * Sets the table viewer
	 * 
	 * @param viewer
	 */
	private void setTableViewer(TableViewer viewer) {
		// The table must already be set, because the listener arrays from setTable are needed when
		// listeners are added later.
		_tableViewer = viewer;
		_tableBody = viewer.getControl();
		_cellEditors = viewer.getCellEditors();
		addTableBodyListeners();
	}

	/**
	 * Edits a particular cell indicated by the location
	 * 
	 * @param rowIndex
	 * @param colIndex
	 */
	private void editCell(int rowIndex, int colIndex) {
		_lastColumn = colIndex;
		_lastRow = rowIndex;
		// The viewer is asked to edit by element rather than by index. The row/column pair is
		// recorded as the last edited cell before the edit begins.
		Object object = _tableViewer.getElementAt(_lastRow);
		_tableViewer.editElement(object, _lastColumn);
	}

	/**
	 * Returns the index of the next editable cell based on the current
	 * location. If the end of the table is reached at the last (bottom) cell
	 * then a new row item is created.
	 * 
	 * @param next:
	 *            boolean indicating whether to edit next or previous cell
	 * @param rowIndex
	 * @param colIndex
	 * @return int[] indicating location of the next editable cell
	 */
	private int[] getNextEditableCell(boolean next, int rowIndex, int colIndex) {
		int location[] = { rowIndex, colIndex };
		_isCellEditable = false;
		// Loops until traverseCells lands on a cell with an editor in a different row when the
		// start row is computed. If no column has a cell editor this never ends, and each pass
		// past the last cell asks the factory for another row.
		while (!_isCellEditable) {
			location = traverseCells(next, location);
		}
		return location;
	}

	/**
	 * Gets the first editable column index in the given row
	 * 
	 * @param rowIndex
	 * @return column index
	 */
	private int getFirstEditableColumn(int rowIndex) {
		// The row is ignored: editability is decided per column only, by whether the column has a
		// cell editor.
		for (int i = 0; i < _cellEditors.length; i++) {
			if (_cellEditors[i] != null)
				return i;
		}
		return -1;
	}

	/**
	 * Gets the last editable column index in the given row
	 * 
	 * @param rowIndex
	 * @return column index
	 */
	private int getLastEditableColumn(int rowIndex) {
		for (int i = _cellEditors.length - 1; i >= 0; i--) {
			if (_cellEditors[i] != null)
				return i;
		}
		return -1;
	}

	/**
	 * Traverses one cell forward or backward in the table starting from the
	 * current location. If the destination cell is in a new row then a new row
	 * item is created and location of that cell is returned. If the destination
	 * cell is not editable then the location is returned with the editable flag
	 * cleared.
	 * 
	 * @param next
	 * @param location
	 *            - rowIndex, colIndex
	 * @return - updated location
	 */
	private int[] traverseCells(boolean next, int[] location) {
		// The row count is read again on every step because the factory may have added rows since
		// the last step.
		_noOfRows = _table.getItemCount();
		int rowIndex = location[0];
		int colIndex = location[1];
		Object object = _tableViewer.getElementAt(rowIndex);
		boolean computed = false;
		if (object != null && object instanceof ElementModel) {
			computed = ((ElementModel) object).isComputed();
		}
		boolean lastRow = false;
		boolean firstRow = false;
		boolean lastColumn = false;
		boolean firstColumn = false;
		int totalColumns = _noOfColumns - 1;
		int totalRows = _noOfRows;
		if (rowIndex == totalRows - 1)
			lastRow = true;
		if (rowIndex == 0)
			firstRow = true;
		// ">=" makes any column index at or beyond the last column count as the last column, so
		// such an index moves on to the next row.
		if (colIndex >= totalColumns)
			lastColumn = true;
		if (colIndex == 0)
			firstColumn = true;
		if (!next) {
			// previous cell editing
			if (!firstColumn) {
				colIndex--;
			}
			if (firstColumn && !firstRow) {
				rowIndex--;
				colIndex = getLastEditableColumn(rowIndex);
			}
			if (firstColumn && firstRow) {
				// Backing past the first cell of the first row wraps to the last editable cell of
				// the last row. Moving forward grows the table instead when a factory is set.
				rowIndex = totalRows - 1;
				colIndex = getLastEditableColumn(rowIndex);
			}
		} else {
			// next cell editing
			if (!lastColumn) {
				colIndex++;
			}
			if (!lastRow && lastColumn) {
				rowIndex++;
				// getFirstEditableColumn ignores the row and returns -1 when no editor exists. A
				// -1 column would then fail the array lookup below.
				colIndex = getFirstEditableColumn(rowIndex);
			}
			if (lastRow && lastColumn) {
				// The new row is assumed to appear at index totalRows, the item count read before
				// this call. For example, with 5 rows the new row is row 5. Without a factory,
				// traversal wraps to the first row.
				if (_factory != null) {
					_factory.createNewRowItem();
					rowIndex = totalRows;
				} else {
					rowIndex = 0;
				}
				colIndex = getFirstEditableColumn(rowIndex);
			}
		}
		location[0] = rowIndex;
		location[1] = colIndex;
		// if the cell is not an editable section then don't select
		if (_tableViewer.getCellEditors()[colIndex] == null) {
			_isCellEditable = false;
			return location;
		}
		// if the row is computed and the destination is still in that row
		// then don't select
		if (computed && _tableViewer.getElementAt(rowIndex) == object) {
			_isCellEditable = false;
			return location;
		}
		_isCellEditable = true;
		return location;
	}

	/**
	 * Returns location of the last cell edited
	 * 
	 * @return location
	 */
	private int[] getLastCellEditedLocation() {
		return new int[] { _lastRow, _lastColumn };
	}

	/**
	 * Returns the location of the cell which is currently in edit mode
	 * 
	 * @return location
	 */
	private int[] getCurrentEditLocation() {
		// The selected row is taken as the row being edited. The result is -1 when nothing is
		// selected.
		int row = _table.getSelectionIndex();
		int column = getEditColumn();
		return new int[] { row, column };
	}

	/**
	 * Returns index of currently active cell editor
	 * 
	 * @return index
	 */
	private int getEditColumn() {
		// When no editor is active this falls back to column 0, not -1.
		int column = 0;
		CellEditor[] editors = _tableViewer.getCellEditors();
		for (int i = 0; i < editors.length; i++) {
			if (editors[i] != null && editors[i].isActivated()) {
				return i;
			}
		}
		return column;
	}

	/**
	 * Determines the table cell controls and adds traversal listeners to each
	 * of these controls
	 */
	private void createCellTraverseListeners() {
		if (_tableViewer == null)
			return;
		if (_cellEditors == null)
			return;

		// if the controls are not set then get the control from the editor
		if (_cellControls == null) {
			// Without supplied controls, each column's control comes from its cell editor. Columns
			// with no editor stay null and get no listeners.
			_cellControls = new Control[_noOfColumns];
			for (int i = 0; i < _noOfColumns; i++) {
				if (_cellEditors[i] != null) {
					_cellControls[i] = _cellEditors[i].getControl();
					addListeners(_cellControls[i], i);
				}
			}
			return;
		}

		for (int i = 0; i < _noOfColumns; i++) {
			if (_cellControls[i] != null) {
				addListeners(_cellControls[i], i);
			}
		}
	}

	/**
	 * Edits the cell indicated by the location
	 * 
	 * @param location
	 *            - rowIndex, columnIndex
	 */
	private void performCellEdit(int[] location) {
		editCell(location[0], location[1]);
	}

	/**
	 * Adds key and traverse listeners to the table body control.
	 * 
	 */
	private void addTableBodyListeners() {
		if (_tableBody == null)
			return;

		_tableBodyKeyListener = new TableKeyListener();
		_tableBodyTraverseListener = new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == KEY_EDIT_NEXTCELL_FROM_CURRENTCELL) {
					// if the event is with ctrl key then shift focus one
					// control backward
					if ((e.stateMask & SWT.CTRL) != 0) {
						// Ctrl+Tab moves focus to the control before the table in the parent's tab
						// order, instead of moving between cells.
						Control[] tab = _table.getParent().getTabList();
						for (int i = 0; i < tab.length; i++) {
							if (tab[i].equals(_table)) {
								if (i > 0 && tab[i - 1] != null)
									tab[i - 1].setFocus(); // activate the
														// previous control
							}
						}
					} else {
						_tableBody.setFocus();
						int[] location = new int[] { _table.getSelectionIndex(), getEditColumn() };
						int[] result = getNextEditableCell(true, location[0], location[1]);
						if (result[1] >= 0 && result[0] >= 0)
							performCellEdit(result);
						// Consuming the event stops SWT from moving focus out of the table.
						e.doit = false;
					}
				}
				if (e.detail == KEY_EDIT_NEXTCELL_FROM_PREVIOUSCELL) {
					// if the event is with ctrl key then switch focus to next
					// tab
					if ((e.stateMask & SWT.CTRL) != 0) {
						Control[] tab = _table.getParent().getTabList();
						for (int i = 0; i < tab.length; i++) {
							if (tab[i].equals(_table)) {
								// The condition i > 0 means the table being first in the tab list
								// blocks this focus move.
								if (i > 0 && i < tab.length - 1 && tab[i + 1] != null)
									tab[i + 1].setFocus();
							}
						}
					}

					// Ctrl+Shift+Tab also edits the last editable cell of the row above. Shift+Tab
					// alone edits the previous cell, as Tab edits the next one.
					if ((e.stateMask & SWT.CTRL) != 0) {
						if ((e.stateMask & SWT.SHIFT) != 0) {
							int[] location = new int[2];
							location[0] = _table.getSelectionIndex() - 1;
							if (location[0] >= 0) {
								location[1] = getLastEditableColumn(location[0]);
								performCellEdit(location);
								e.doit = false;
							}
						}
					} else {
						_tableBody.setFocus();
						int[] location = { _table.getSelectionIndex(), getEditColumn() };
						int[] result = getNextEditableCell(false, location[0], location[1]);
						if (result[1] >= 0 && result[0] >= 0)
							performCellEdit(result);
						e.doit = false;
					}
				}
			}
		};
		_tableBody.addKeyListener(_tableBodyKeyListener);
		_tableBody.addTraverseListener(_tableBodyTraverseListener);
	}

	/**
	 * Add traverse listeners and key listeners to the given cell based on the
	 * column index
	 * 
	 * @param control
	 * @param col
	 */
	private void addListeners(Control control, int col) {
		if (control == null)
			return;

		_cellTraverseListener[col] = new CellTraverseListener();
		_cellKeyListener[col] = new CellKeyListener();

		control.addTraverseListener(_cellTraverseListener[col]);
		control.addKeyListener(_cellKeyListener[col]);
	}

	/**
	 * Key listener on Table
	 * 
	 */
	private class TableKeyListener implements KeyListener {
		public void keyPressed(KeyEvent event) {

			int[] location = new int[2];
			int[] result = new int[2];

			switch (event.keyCode) {
			case KEY_EDIT_FIRSTCELL_OF_CURRENTROW_2:
				location[0] = _table.getSelectionIndex();
				location[1] = getFirstEditableColumn(location[0]);
				if (location[1] >= 0 && location[0] >= 0) {
					performCellEdit(location);
				}
				break;

			case KEY_EDIT_FIRSTCELL_OF_CURRENTROW:
				// current row - move to the first cell of the row.
				// current row - SHIFT - move to last cell of current row.
				location[0] = _table.getSelectionIndex();
				location[1] = getFirstEditableColumn(location[0]);
				if ((event.stateMask & SWT.SHIFT) != 0) {
					location[1] = getLastEditableColumn(location[0]);
				}

				// CTRL - move to the last edited cell.
				if ((event.stateMask & SWT.CTRL) != 0) {
					location = getLastCellEditedLocation();
				}
				if (location[1] >= 0 && location[0] >= 0) {
					performCellEdit(location);
				}
				break;

			case KEY_EDIT_CELL_OF_PREVIOUSROW:
				result = getCurrentEditLocation();
				int[] lastCellEdited = getLastCellEditedLocation();
				// selection is one row below the last edited cell: return to
				// that cell, otherwise edit the first cell of the table
				if (result[0] == lastCellEdited[0] + 1) {
					result = lastCellEdited;
				} else {
					result[0] = 0;
					result[1] = getFirstEditableColumn(0);
				}
				// No bounds check is made here, so a -1 column from getFirstEditableColumn reaches
				// editCell.
				performCellEdit(result);
				break;

			case KEY_EDIT_CELL_OF_NEXTROW:
				result = getCurrentEditLocation();
				lastCellEdited = getLastCellEditedLocation();
				// selection is one row above the last edited cell: return to
				// that cell, otherwise edit the first cell of the table
				if (result[0] == lastCellEdited[0] - 1) {
					result = lastCellEdited;
				} else {
					result[0] = 0;
					result[1] = getFirstEditableColumn(0);
				}
				performCellEdit(result);
				break;
			}
		}

		public void keyReleased(KeyEvent event) {
			// empty implementation
		}
	}

	/**
	 * Key listener on Cell
	 * 
	 */
	private class CellKeyListener implements KeyListener {
		public void keyPressed(KeyEvent event) {

			int[] location = new int[2];

			switch (event.keyCode) {
			case KEY_EDIT_FIRSTCELL_OF_CURRENTROW:
				// current row - move to the first cell of the row.
				// current row - SHIFT - move to last cell of current row.
				location[0] = _table.getSelectionIndex();
				location[1] = getFirstEditableColumn(location[0]);
				if ((event.stateMask & SWT.SHIFT) != 0) {
					location[1] = getLastEditableColumn(location[0]);
				}
				// CTRL - move to the last edited cell.
				if ((event.stateMask & SWT.CTRL) != 0) {
					location = getLastCellEditedLocation();
				}

				if (location[1] >= 0 && location[0] >= 0) {
					performCellEdit(location);
				}
				break;

			case KEY_EDIT_CELL_OF_PREVIOUSROW:
				// current column - to the previous row.
				int[] result = getCurrentEditLocation();
				if (result[1] >= 0 && result[0] >= 0) {
					if (result[0] > 0) {
						result[0]--;
						performCellEdit(result);
					}
				}
				break;

			case KEY_EDIT_CELL_OF_NEXTROW:
				// current column - to the next row
				result = getCurrentEditLocation();
				if (result[1] >= 0 && result[0] >= 0) {
					// The limit is the item count, not count-1. On the last row the index becomes
					// equal to the count, and getElementAt then yields no element.
					if (result[0] < _table.getItemCount()) {
						result[0]++;
						performCellEdit(result);
					}
				}
				break;
			}
		}

		public void keyReleased(KeyEvent event) {
			// empty implementation
		}
	}

	/**
	 * Traverse listener on Cell
	 * 
	 */
	private class CellTraverseListener implements TraverseListener {
		public void keyTraversed(TraverseEvent event) {

			int location[] = new int[2];

			switch (event.detail) {
			case KEY_EDIT_NEXTCELL_FROM_CURRENTCELL:
				// Ctrl+Tab inside a cell is left to the table-body traverse listener and SWT.
				if ((event.stateMask & SWT.CTRL) != 0)
					return;
				location = getNextEditableCell(true, _table.getSelectionIndex(), getEditColumn());
				if (location[1] >= 0 && location[0] >= 0)
					performCellEdit(location);
				break;

			case KEY_EDIT_NEXTCELL_FROM_PREVIOUSCELL:
				location = getNextEditableCell(false, _table.getSelectionIndex(), getEditColumn());
				if (location[1] >= 0 && location[0] >= 0)
					performCellEdit(location);
				break;
			}
		}
	}

	/**
	 * Dispose the listeners associated with this class
	 */
	public void dispose() {
		if (_table == null)
			return;
		if (!_table.isDisposed())
			_table.removeKeyListener(_tableKeyListener);
		if (_tableBody == null)
			return;
		if (!_tableBody.isDisposed()) {
			_tableBody.removeKeyListener(_tableBodyKeyListener);
			_tableBody.removeTraverseListener(_tableBodyTraverseListener);
		}
		if (_cellControls == null)
			return;
		// The loop is bounded by the column count, matching the size of the listener arrays. A
		// null entry there is passed to remove, which happens for controls that are null-skipped
		// when listeners are added.
		for (int i = 0; i < _noOfColumns; i++) {
			if (_cellControls[i] != null && !_cellControls[i].isDisposed()) {
				_cellControls[i].removeKeyListener(_cellKeyListener[i]);
				_cellControls[i].removeTraverseListener(_cellTraverseListener[i]);
			}
		}
	}
}
