/*
 * Lists the calls tracked by a CallFailureDiagnostic in a two-column table of call id and state,
 * under an "SUT Calls:" heading. The table sits on an info-background composite that the caller
 * places via getComposite. The constructor builds the composite, label, table, columns and
 * TableViewer, then loads it. refreshCallViewer asks the diagnostic for its calls afresh each
 * time; the content provider turns that collection into rows, and the label provider reads each
 * row's id and state text.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import java.util.Collection;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class SUTCallViewer {
	/**
	 * The source of the rows, queried on every refresh rather than cached.
	 */
	private CallFailureDiagnostic _callDiagnostic;
	private Composite _composite;

	private Table _callTable;
	private TableViewer _callTableViewer;
	private CallContentProvider _callContentProvider;
	private CallLabelProvider _callLabelProvider;


	SUTCallViewer(Composite composite, CallFailureDiagnostic callDiagnostic) {
		_callDiagnostic = callDiagnostic;

		// Create Composite
		_composite = new Composite(composite, SWT.NONE);
		Display current = Display.getCurrent();
		_composite.setBackground(current.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		GridLayout layout = new GridLayout(1, false);
		// Zero margins let the heading and table line up with the parent's edges.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		_composite.setLayout(layout);

		// Call Label
		Label callLabel = new Label(_composite, SWT.LEFT);
		callLabel.setText("SUT Calls:");
		// The label uses the composite's info background so the heading does not stand out as a
		// separate block.
		callLabel.setBackground(current.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		GridData callLabelLayout = new GridData(GridData.FILL_HORIZONTAL);
		callLabel.setLayoutData(callLabelLayout);

		// Create Table for Call display
		Table callMonTable = createCallTable(_composite);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.minimumHeight = 60;
		callMonTable.setLayoutData(layoutData);

		refreshCallViewer();
	}


	Composite getComposite() {
		return _composite;
	}


	void refreshCallViewer() {
		// If the table has already been disposed, don't update it
		if(_callTable.isDisposed()) {
			return;
		}

		// getCalls must return a Collection of SUTCall, since the content provider and label
		// provider cast to those types.
		_callTableViewer.setInput(_callDiagnostic.getCalls());
		_callTableViewer.refresh();
	}


	private Table createCallTable(Composite parent) {
		// Create Table
		_callTable = new Table(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		_callTable.setHeaderVisible(true);

		addCallTableColumns();

		// Content and Label Provider
		_callContentProvider = new CallContentProvider();
		_callLabelProvider = new CallLabelProvider();

		// Create TableViewer
		_callTableViewer = new TableViewer(_callTable);
		_callTableViewer.setContentProvider(_callContentProvider);
		_callTableViewer.setLabelProvider(_callLabelProvider);

		return _callTable;
	}


	/**
	 * Column order must match the label provider's indices: 0 is the call id and 1 is the state.
	 */
	private void addCallTableColumns() {
		// Call Id column
		TableColumn callIdColumn = new TableColumn(_callTable, SWT.NONE);
		callIdColumn.setText("Call Id");
		callIdColumn.setAlignment(SWT.LEFT);
		callIdColumn.setWidth(300);
		callIdColumn.setResizable(true);

		// State
		TableColumn stateColumn = new TableColumn(_callTable, SWT.NONE);
		stateColumn.setText("State");
		stateColumn.setAlignment(SWT.LEFT);
		stateColumn.setWidth(100);
		stateColumn.setResizable(true);

	}


	private class CallContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			// The unchecked cast relies on the input always being the collection set in
			// refreshCallViewer.
			Collection<CallFailureDiagnostic.SUTCall> calls = (Collection<CallFailureDiagnostic.SUTCall>) inputElement;
			return calls.toArray();
		}

		public void dispose() {
			// Ignore
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Ignore
		}
	}


	private class CallLabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			// Ignore
			return null;
		}


		public String getColumnText(Object element, int columnIndex) {
			// Every row is a SUTCall because the input comes only from getCalls. Column indices
			// beyond 1 fall through and return null.
			CallFailureDiagnostic.SUTCall call = (CallFailureDiagnostic.SUTCall) element;
			switch(columnIndex){
			case 0:
				return call.getCallId();

			case 1:
				return call.getCallStateStr();
			}
			return null;
		}


		public void dispose() {
			// Ignore
		}

		public boolean isLabelProperty(Object element, String property) {
			// Ignore
			return false;
		}


		public void addListener(ILabelProviderListener listener) {
			// Ignore
		}
		public void removeListener(ILabelProviderListener listener) {
			// Ignore
		}

		public Color getBackground(Object element, int columnIndex) {
			// Ignore
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			// Ignore
			return null;
		}

		public Font getFont(Object element, int columnIndex) {
			// Ignore
			return null;
		}
	}
}
