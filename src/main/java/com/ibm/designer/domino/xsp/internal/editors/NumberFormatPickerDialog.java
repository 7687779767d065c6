/*
 * Two-column dialog for picking a number format name. The left list shows the names given through
 * setNumberFormat, and the right side holds a decimal places selector, a currency symbol selector
 * and a sample text field. Selecting a name stores it as the result and shows the currency widgets
 * only for the currency entry. setNumberFormat must be called before open, because building the
 * client area feeds the list from that array and selects its first entry.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.designer.domino.ui.dialog.AbstractDesignDomainDialog;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.text.NumberFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NumberFormatPickerDialog extends AbstractDesignDomainDialog {
	
	private ListViewer _listViewer;
	
    /**
     * Label of the most recently selected list entry; getSelectedNumberFormat returns it, or null
     * if nothing was ever selected.
     */
    private String _selectedControl;
    
    /**
     * Input for the list viewer; null until setNumberFormat is called.
     */
    private String [] types = null;
 
    private Combo decimalCombo = null;
    private Combo symbolCombo = null;
    
    private Text sampleText = null;
    private Label symbolTitle = null;
    
	public NumberFormatPickerDialog(Shell shell) {
		super(shell);
	}

	protected void fillClientArea(Composite parent) {
		
		// First Column
		Composite col1 = new Composite(parent, SWT.NONE);
		col1.setLayout(new GridLayout());
		
		new Label(col1, SWT.NONE).setText("Display Formats ");		
        _listViewer = new ListViewer(col1, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        // Accepts only a String array as input; any other input, including null, gives an empty
        // list.
        _listViewer.setContentProvider(new IStructuredContentProvider(){
			public Object[] getElements(Object element) {
				if (element instanceof String[]) {
					return((String[])element);
				}
				else {
                    Object[] items = new Object[0];
                    return(items);
				}
			}
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
        });
        _listViewer.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				if (element instanceof String)
					return(element.toString());
				else
					return super.getText(element);
			}
        });
        GridData dataListViewer = new GridData(GridData.FILL_BOTH);
        _listViewer.getControl().setLayoutData(dataListViewer);
        _listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                onElementSelected(event.getSelection());
            }
        });
        
        // Second Column
        Composite col2 = new Composite(parent, SWT.NONE);
		col2.setLayout(new GridLayout());
	
		Group optionPanel = new Group(col2, SWT.NONE);
		
		GridLayout optionPanelLayout = new GridLayout(2, true);
		optionPanel.setLayout(optionPanelLayout);
		
		// Selector for displaying number of decimal places
		Label decimalLabel = new Label(optionPanel, SWT.NONE);
		decimalLabel.setText("Decimal Places");
		decimalCombo = createSelectCombo( optionPanel, SWT.DROP_DOWN, "null");
		// Offers 0 through 14 decimal places, one entry for each value.
		for( int i = 0; i < 15; i++ )
			decimalCombo.add((new Integer( i ).toString()));
		decimalCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
			}
		});
		
		// Selector to choose currency symbol
		symbolTitle = new Label(optionPanel, SWT.NONE);
		symbolTitle.setText("Currency Symbol");
		// The currency label and combo start hidden and are shown only while the currency entry is
		// selected.
		symbolTitle.setVisible(false);
		symbolCombo = createSelectCombo( optionPanel, SWT.DROP_DOWN, "null");
		// Holds the symbol of the default locale's currency, for example $ under en_US.
		symbolCombo.add( NumberFormat.getCurrencyInstance().getCurrency().getSymbol() );
		symbolCombo.setVisible(false);
		symbolCombo.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
			}
		});
		
		// Text area at bottom to display a sample of formatted text
		Label sampleLabel = new Label(col2, SWT.NONE);
		sampleLabel.setText("Sample Display");
		sampleText = new Text(col2, SWT.NONE);
		sampleText.setLayoutData(new GridData( GridData.FILL_BOTH));
		
		setMessage(ResourceHandler.getString("NumberFormatPickerDialog.SelectaNumberFormat")); //$NON-NLS-1$
		
		// Selects the first name and runs the selection handler, so with a non-empty list the
		// first name is the result until the user picks another.
		refreshListViewer( 0 );
	}

	/**
	 * Does no work when the dialog completes and reports success.
	 */
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		return true;
	}
    
    protected void validateDialog() {
        super.validateDialog();
    }
	
	protected String getDialogTitle() {
		return "Choose a Number Format";
	}
	
	public int open() {
		return super.open();
	}
	
	private void refreshListViewer(int index){
		_listViewer.setInput(types);
		// A negative index loads the list without selecting anything.
		if(index >= 0) {
			_listViewer.getList().select(index);
			onElementSelected(_listViewer.getSelection());
		}
	}
	
    private void onElementSelected(ISelection selection) {
        // A selection without a String element keeps the previously stored name.
        Object object = (selection == null) ? null : ((IStructuredSelection) selection).getFirstElement();
        if(object instanceof String) {
            _selectedControl = (String) object;
        }
        
        // The selected name is matched, ignoring case, against the dialog's own Currency resource
        // string, while the editor builds its names from different resource keys. Both keys must
        // resolve to the same text for the currency widgets to appear.
        if ( _selectedControl.equalsIgnoreCase(ResourceHandler.getString("NumberFormatPickerDialog.Currency"))  ) { //$NON-NLS-1$
        	symbolTitle.setVisible(true);
    		symbolCombo.setVisible(true);
        }
        else {
        	symbolTitle.setVisible(false);
    		symbolCombo.setVisible(false);
        }
        
        // Validation runs only after the base dialog flags its widgets as initialized.
        if (_bDialogWidgetInitialized) {
    		validateDialog();
    	}
    }

	public String getSelectedNumberFormat() {
		if(_selectedControl != null) {
			return _selectedControl;
		}
		return null;
	}

	public void setNumberFormat(String [] types) {
		this.types = new String[types.length];
		// The caller's array is kept rather than copied, so later changes to it appear in the list
		// the next time it is loaded.
		this.types = types;
	}
	
	private Combo createSelectCombo( Composite parent, int style, String textWidth ) {
		Combo combo = new Combo(parent, style);
		return combo;
	}

}
