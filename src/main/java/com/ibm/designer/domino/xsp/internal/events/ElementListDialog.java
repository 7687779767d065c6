/*
 * Lets the user choose which element ids to refresh, either by multi-selecting from the page's ids
 * or by entering or computing an id string by hand. Two radio buttons switch between a list and a
 * data-bound text field, and only the chosen control is enabled. The text field is bound through a
 * computed field on the dialog's data node, backed by the dataNodeValue field rather than the
 * empty placeholder bean. The starting value decides the mode, and OK stores the chosen result for
 * getValue.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.LoaderRegistry;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.iloader.node.loaders.JavaBeanLoader;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.dialog.SimpleDialog;
import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.util.CompositeEditorOptions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class ElementListDialog extends SimpleDialog {
	
	/**
	 * Ids offered in the list; an incoming non-computed value must name only these for list mode
	 * to be chosen.
	 */
	private String[] elementIds;
	private String currentValue;
	private String dataNodeValue;
	/**
	 * Name of the computed field that the manual text control binds to and that valueAttr is
	 * looked up by.
	 */
	private static final String VALUE = "valueAttr"; // $NON-NLS-1$
	
	private DataNode dataNode;
	private IAttribute valueAttr;
	
	private Button listButton;
	private List list;
	
	private Button manualButton;
	private DCCompositeText manualText;
	
	public ElementListDialog(Shell parentShell, String[] elements, String currentIds) {
		super(parentShell);
		_bSetFocusControl=false;
		
		elementIds = elements;
		currentValue = currentIds;
	}
	
	protected void initDataNode( Composite parent ) {
		// Must run before the computed field is added below, because that step uses dataNode.
		dataNode = DCUtils.findDataNode(parent, true);
	}
	
	public String getDefaultMessage() {
		return ResourceHandler.getString("ElementListDialog.Elementswillberefreshedwhentheeve"); // $NON-NLS-1$
	}
	
	protected void fillClientArea(Composite content) {
		DCUtils.initCompositeEditorOptions(content, new CompositeEditorOptions() {
		});
		
		// Init our data loader
		initDataNode(content);
		
		// A bean loader registered with the LoaderRegistry singleton describes the empty FakeBean,
		// giving the dialog a class definition and a one-item data provider for its binding.
		JavaBeanLoader loader = new JavaBeanLoader("");
		LoaderRegistry.getInstance().register(loader);
		
		FakeBean fb = new FakeBean();
		try {
			setClassDef(loader.loadNativeClass(fb.getClass()));
		} catch (NodeException e) {
			// On failure the trace is printed and setup carries on without a class definition.
			e.printStackTrace();
		}
		
		setDataProvider(new SingleCollection(fb));
		setDataChangeNotifier(new DataChangeNotifier());
		
		// add a computed field
		dataNode.addComputedField(
				new DataNode.ComputedField(VALUE, 0) {
					// Always read-write
					public boolean isReadOnly() {
						// Kept writable so the manual text control can edit the value.
						return false;
					}
					public String getValue(Object context) throws NodeException {
						// The value lives in dataNodeValue rather than on the bean, so
						// performDialogOperation reads the manual entry directly.
						return dataNodeValue;
					}
					public void setValue(Object context, String value, DataChangeNotifier notifier) throws NodeException {
						dataNodeValue = value;
					}
					public boolean shouldRecompute(Object context,
							Object member, int type, IMember changedMember,
							int changeType) {
						// Never recomputed when other members change; the value changes only
						// through setValue.
						return false;
					}
				}
		);
		// Looked up after the computed field is added, so later reads and writes go through this
		// member.
		valueAttr = (IAttribute) dataNode.getMember(VALUE);

		try {
			// Seeds the bound value with the incoming ids, so manual mode opens showing them.
			dataNode.setValue(valueAttr, currentValue, null);
		} catch (NodeException e) {
			e.printStackTrace();
		}
		
		// List button and options group
		listButton = new Button(content, SWT.RADIO);
		listButton.setText(ResourceHandler.getString("ElementListDialog.Selectelementsfrompage")); // $NON-NLS-1$
		listButton.setLayoutData(createHSpanGD());
		listButton.addSelectionListener(selAdapter);
		
		list = new List(content, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		GridData lbGD = createListGD();
		// Indents the list under its radio button.
		lbGD.horizontalIndent = 20;
		list.setLayoutData(lbGD);
		list.setItems(elementIds);

		// Manual options group
		
		manualButton = new Button(content, SWT.RADIO);
		manualButton.setText(ResourceHandler.getString("ElementListDialog.Enterorcomputeaspecificelementsid")); // $NON-NLS-1$
		manualButton.setLayoutData(createHSpanGD());
		manualButton.addSelectionListener(selAdapter);
		
		// Wrap the text field with custom DC stuff
		manualText = new DCCompositeText(content, SWT.BORDER);
		manualText.setLayoutData(createIndentGD());
		// Binds the text control to the computed field by its name.
		manualText.setAttributeName(VALUE);
		
		// Must run after both radios, the list and the text exist, since it sets their selection
		// and enabled state.
		updateValues();
		UIUtils.setInfoHelp( list, "com.ibm.designer.domino.ui.doc.designerScripting" ) ; // $NON-NLS-1$
	}
	
	protected String getDialogTitle() {
		return ResourceHandler.getString("ElementListDialog.SelectElementstoUpdate"); // $NON-NLS-1$
	}

	protected boolean performDialogOperation(IProgressMonitor monitor) {
		// Manual mode takes the bound text as entered, computed expressions included; list mode
		// joins the selected ids through EventsUtils.
		if( manualButton.getSelection() ) {
			// Scripting
			currentValue = dataNodeValue;
		} else {
			currentValue = EventsUtils.getStringFromArray(list.getSelection());
		}
		return true;
	}
	
	@Override
	protected void validateDialog() {
		// Each mode has its own check: an empty bound value in manual mode, or no selected item in
		// list mode. Either failure shows its message and returns before the superclass checks.
		if( manualButton.getSelection() ) {
			// Check for a blank value
			String selectionString = null;
			try {
				selectionString = dataNode.getValue(valueAttr);
			} catch (NodeException e) {
				e.printStackTrace();
			}
			if( StringUtil.isEmpty( selectionString ) ) {
				invalidateDialog(ResourceHandler.getString("ElementListDialog.Enteravalueforthepartialidtorefre")); // $NON-NLS-1$
				return;
			}
		} else {
			if( list.getSelectionCount() <= 0 ) {
				invalidateDialog(ResourceHandler.getString("ElementListDialog.Selectatleastoneidtorefresh")); // $NON-NLS-1$
				return;
			}
		}
		super.validateDialog();
	}

/////////////////////////////////////////////////////////////////////////////////
// PRIVATE
/////////////////////////////////////////////////////////////////////////////////
	
	// Listener to see what radio button has been chosen
	private SelectionAdapter selAdapter = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			update(event.widget);
		}
	};
	
	// Update the buttons depending on which button is selected
	private void update(Widget radioButton) {
		// Any widget other than listButton switches the controls to manual mode.
		updateControls( radioButton.equals(listButton) );
	}
	
	// Update the controls depending on which button is selected
	private void updateControls(boolean isListSelected) {
		SWTUtils.setEnabled( manualText, !isListSelected );
		list.setEnabled( isListSelected );
	}

	// Update the values depending on the currentValue
	private void updateValues() {
		// Empty input defaults to list mode. Otherwise, with elementIds {"a","b"}, a value naming
		// a and b selects list mode with both preselected, while a value naming "c" or a computed
		// string selects manual mode.
		if( StringUtil.isNotEmpty(currentValue) ) {
			if( ComputedValueUtils.isStringComputed(currentValue) ) {
				// Manual
				setManual();
			} else {
				java.util.List<String> ids = EventsUtils.getListFromIds( currentValue );
				if( EventsUtils.arrayContainsAll(elementIds,ids) ) {
					// List and options
					setList();
					setPreviousSelections(ids);
				} else {
					// Manual
					setManual();
				}
			}
		} else {
			setList();
		}
	}
	
	// Set the list option to be selected
	private void setList() {
		// Enables the right controls before setting the radios, because a programmatic
		// setSelection does not fire the selection listener.
		update(listButton);
		listButton.setSelection(true);
		manualButton.setSelection(false);
		listButton.setFocus();
	}
	
	// Set the manual option to be selected
	private void setManual() {
		update(manualButton);
		manualButton.setSelection(true);
		listButton.setSelection(false);
		manualButton.setFocus();
	}
	
/////////////////////////////////////////////////////////////////////////////////
// Getters/setters
/////////////////////////////////////////////////////////////////////////////////
	
	public String getValue() {
		// Returns the constructor's value unless performDialogOperation has replaced it.
		return currentValue;
	}
	
	public void setPreviousSelections(java.util.List<String> selectedIds) {
		// A null or empty list leaves the current selection untouched.
		if( selectedIds==null || selectedIds.size()==0 )
			return;
		
		list.deselectAll();
		for( int i=0; i<selectedIds.size(); i++ ) {
			// An id not in the list gives indexOf -1, which List.select ignores as out of range.
			list.select( list.indexOf(selectedIds.get(i)) );
		}
	}
	
	
	// The bean that will serve as our base.  Empty on purpose
	class FakeBean {
		
	}
	
}
