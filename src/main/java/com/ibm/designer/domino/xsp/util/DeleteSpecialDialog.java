/*
 * Asks how many table rows or columns to delete, using a spinner next to a rows/columns radio
 * pair. The constructor sizes both ranges from the table around the given node. fillClientArea
 * builds the controls in row mode. Each radio switch resets the spinner's range and starting
 * number to the matching table size and preselected count. When the dialog runs its operation it
 * reads the spinner back, and callers then use getValue for the count and getRowOrCol for whether
 * it applies to rows or columns.
 */
package com.ibm.designer.domino.xsp.util;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomRadioButton;
import com.ibm.commons.swt.data.dialog.LWPDNoTitleAreaDialog;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.commands.TableModelUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

public class DeleteSpecialDialog extends LWPDNoTitleAreaDialog {
	private int value;
	private int max_rows;
	private int max_columns;
	private Node _topLevelNode;
	private String label;
	private String title;
	private Spinner spinner;
	/**
	 * Stays -1 until fillClientArea runs, then holds ROW or COLUMN to match the selected radio
	 * button.
	 */
	private int rowOrCol = -1; // if 1 then row if 2 then cols
	public static final int ROW = 1;
	public static final int COLUMN = 2;
	private Node _startCell = null;
	private int _numSelectedCols = 1;
	private int _numSelectedRows = 1;

	public DeleteSpecialDialog(Shell shell, String title, Node topLevelNode, int numSelectedCols, int numSelectedRows) {
		super(shell);
		// & binds tighter than |, so the application-modal bit is cleared first and then
		// primary-modal and resizable are added; the dialog blocks only its parent shell instead
		// of the whole application.
		setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.RESIZE);
		this.title = title;
		_topLevelNode = topLevelNode;
		// Both maxima must be known before fillClientArea, which uses them as the spinner's upper
		// bound.
		calculateMaxCols();
		calculateMaxRows();
		_numSelectedCols = numSelectedCols;
		_numSelectedRows = numSelectedRows;
	}

	/**
	 * determine the number of rows that the table will have.
	 */
	private void calculateMaxRows() {
		// Stays null unless the top node is a cell whose parent is a row; in every other case null
		// is passed to the row count.
		Node startRow = null;
		if (TableModelUtils.isCell(_topLevelNode)) {

			Node aNode = _topLevelNode.getParentNode();
			if (aNode != null) {
				if (TableModelUtils.isRow(aNode)) {
					startRow = aNode;
				}
			}
		}
		int numRows = TableModelUtils.getNumRowsFromRow(startRow);
		// A zero or negative count is raised to 1, so the spinner's range of 1 to max_rows always
		// has at least one value.
		if (numRows > 0)
			max_rows = numRows;
		else
			max_rows = 1;
	}

	private void calculateMaxCols() {
		// Counts columns starting from the top node itself and applies the same floor of 1 as the
		// row count.
		int cellCount = TableModelUtils.getNumColumnsFromColumn(_topLevelNode);
		if (cellCount > 0)
			max_columns = cellCount;
		else
			max_columns = 1;
	}

	public int getRowOrCol() {
		return rowOrCol;
	}

	protected String getDialogTitle() {
		return title;
	}

	protected Point getInitialSize() {
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	}

	protected void fillClientArea(Composite parent) {
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.designer");
		((GridLayout) parent.getLayout()).numColumns = 3;
		Label label1 = new Label(parent, SWT.NONE);
		label1.setText(ResourceHandler.getString("DeleteSpecialDialog.Delete"));
		spinner = new Spinner(parent, SWT.NONE);
		spinner.setMaximum(max_rows);
		spinner.setMinimum(1);
		// Starts in row mode. For a five-row table with two rows selected, the spinner allows 1 to
		// 5 and shows 2.
		spinner.setSelection(_numSelectedRows);
		// Seeds value so that getValue returns a number even if the spinner is never touched.
		value = spinner.getSelection();
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		spinner.setLayoutData(gd);
		spinner.addSelectionListener(new SelectionListener() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				value = spinner.getSelection();
			}

			public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
			}
		});
		Composite buttonsComposite = new Composite(parent, SWT.NONE);
		buttonsComposite.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(1));
		GridData layoutData = SWTLayoutUtils.createGDFillHorizontal();
		layoutData.grabExcessHorizontalSpace = false;
		buttonsComposite.setLayoutData(layoutData);
		final CustomRadioButton rowsButton = new CustomRadioButton(buttonsComposite, SWT.RADIO, "rows.id");
		rowsButton.setSelection(true);
		final CustomRadioButton columnsButton = new CustomRadioButton(buttonsComposite, SWT.RADIO, "cols.id");
		columnsButton.setText(ResourceHandler.getString("DeleteSpecialDialog.Columns"));
		rowsButton.setText(ResourceHandler.getString("DeleteSpecialDialog.Rows"));
		rowOrCol = ROW;
		rowsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// A radio button also fires when it is turned off, so each listener acts only when
				// its own button has become selected.
				if (rowsButton.getSelection()) {
					rowOrCol = ROW;
					spinner.setMaximum(max_rows);
					spinner.setMinimum(1);
					// Switching mode resets the shown number to the preselected count, so a number
					// typed for the other mode is lost.
					spinner.setSelection(_numSelectedRows);
				}
			}
		});
		columnsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				if (columnsButton.getSelection()) {
					rowOrCol = COLUMN;
					spinner.setMaximum(max_columns);
					spinner.setMinimum(1);
					spinner.setSelection(_numSelectedCols);
				}
			}
		});
	}

	protected boolean needsProgressMonitor() {
		return false;
	}

	protected boolean performDialogOperation(IProgressMonitor monitor) {
		// Reads the spinner directly rather than relying on the listener. The operation reports
		// failure when the value exceeds the maximum of the current mode.
		value = spinner.getValue();
		if (value > spinner.getMaximum())
			return false;
		else
			return true;
	}

	public int getValue() {
		return value;
	}

	private Node getNextCell(Node rowOrCell) {
		Node parent = rowOrCell;
		while (parent != null) {
			parent = parent.getNextSibling();
			if (TableModelUtils.isCell(parent))
				return parent;
		}
		return null;

	}


}
