/*
 * Builds a white panel with a Phone Calls label and a two-column table listing the softphone calls
 * held by a SoftphoneDiagnostic. createCallTable must run before refreshCallViewer, because it
 * creates the table, its columns and the JFace viewer with its content and label providers; the
 * constructor calls them in that order. Each refresh sets the diagnostic's current call collection
 * as the viewer's input, the content provider turns it into an array, and the label provider maps
 * column 0 to the call id and column 1 to the state text.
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

public class SoftphoneCallViewer 
{
	private SoftphoneDiagnostic _phoneDiagnostic;
	private Composite _composite;
    //The table that displays the softphone calls
	private Table _callTable;
	// Viewers
	private TableViewer _callTableViewer;
	// Labels
	private CallLabelProvider _callLabelProvider;
	// Content Providers
	private CallContentProvider _callContentProvider;

	/**
	 * Must run on the SWT UI thread: Display.getCurrent returns null elsewhere, and the background
	 * calls would then fail.
	 */
	SoftphoneCallViewer(Composite parentComposite, SoftphoneDiagnostic softphoneDiagnostic) {
		_phoneDiagnostic = softphoneDiagnostic;
		// Create the top level composite for this panel
		_composite = new Composite(parentComposite, SWT.NONE);
		Display d = Display.getCurrent();
		_composite.setBackground(d.getSystemColor(SWT.COLOR_WHITE));
		GridLayout callGridLayout = new GridLayout(1, false);
		callGridLayout.marginWidth = 0;
		callGridLayout.marginHeight = 0;
		_composite.setLayout(callGridLayout);
		// Add label for calls
		Label l1 = new Label(_composite, SWT.LEFT );
		l1.setText("Phone Calls:");
		l1.setBackground(d.getSystemColor(SWT.COLOR_WHITE));
		l1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Add calls table to composite
		Table callTable = createCallTable(_composite);
		GridData callGridData = new GridData(GridData.FILL_BOTH);
		// FILL_BOTH lets the table take spare space, while minimumHeight keeps it at least 60
		// pixels tall.
		callGridData.minimumHeight = 60;
		callTable.setLayoutData(callGridData);
		
		
		// Update the calls shown in the table
		refreshCallViewer();
	}

	Composite getComposite() {
		return _composite;
	}

	/**
	 * Returns quietly once the table is disposed, so callers may refresh after the panel is
	 * closed; otherwise setting the input replaces the whole list with the diagnostic's current
	 * calls.
	 */
	void refreshCallViewer() {
		
		if (_callTable.isDisposed())
			return;
	  
		_callTableViewer.setInput(_phoneDiagnostic.getSoftphoneCalls());
		_callTableViewer.refresh();
	}

	/**
	 * Creates the call table with its columns and its viewer
	 */
	private Table createCallTable(Composite parent) {
		// FULL_SELECTION highlights whole rows, and MULTI allows several calls to be selected at
		// once.
		_callTable = new Table (parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		    
		//Set the header visible
		_callTable.setHeaderVisible (true);
		   		    
		// Add columns to the table
		addCallTableColumns();
		    
		// Add Content provider for table
		_callContentProvider = new CallContentProvider();
		_callLabelProvider = new CallLabelProvider();
		
		// Add Table Viewer
		_callTableViewer = new TableViewer(_callTable);
		_callTableViewer.setContentProvider(_callContentProvider);
		_callTableViewer.setLabelProvider(_callLabelProvider);
		
		return _callTable;
	}

	/**
	* Adds the necessary columns to the call table with their respective names
	*/
	private void addCallTableColumns() {
	    // Add columns
		TableColumn callIdColumn = new TableColumn(_callTable, SWT.NONE);
		// Column order defines the indexes in getColumnText's switch: 0 for the call id, 1 for the
		// state.
		callIdColumn.setText("Call Id");
		callIdColumn.setAlignment(SWT.LEFT);
		callIdColumn.setWidth(300);
		callIdColumn.setResizable(true);

		TableColumn stateColumn = new TableColumn(_callTable, SWT.NONE);
		stateColumn.setText("State");
		stateColumn.setAlignment(SWT.LEFT);
		stateColumn.setWidth(100);
		stateColumn.setResizable(true);
	}

	private class CallContentProvider implements IStructuredContentProvider {

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The viewer input must be a Collection, or this cast throws ClassCastException; an
			// empty collection shows an empty table.
			return ((Collection<?>) inputElement).toArray();
		}

		@Override
		public void dispose() {
		}
	}

	private class CallLabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {

		public Image getColumnImage(Object element, int columnIndex){
			return null;
		}

		public String getColumnText(Object element, int columnIndex){
		   	// Elements are the SoftphoneCall objects from the input collection; any column index
		   	// other than 0 or 1 gives null text.
		   	SoftphoneDiagnostic.SoftphoneCall call = (SoftphoneDiagnostic.SoftphoneCall)element;
		   	switch(columnIndex) {
		   	case 0: 
		   		return call.getCallId();
		   	case 1: 
		   		return call.getCallStateStr();
		   	default: 
		    	return null;
		    }
		}

		public void dispose(){
		}

		public boolean isLabelProperty(Object element, String property){
			// Returning false means property updates never relabel a row; the table changes only
			// through refreshCallViewer.
			return false;
		}

		public void addListener(ILabelProviderListener listener){
		}

		public void removeListener(ILabelProviderListener listener){
		}

		public Color getBackground(Object element, int columnIndex){
			// Null colours and fonts leave the table's defaults in place.
			return null;
		}

		public Color getForeground(Object element, int columnIndex){
			return null;
		}

		public Font getFont(Object element, int columnIndex){
			return null;
		}
	}

}
