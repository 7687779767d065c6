/*
 * Builds a dialog that creates, edits or copies a palette profile, a named set of checked controls
 * shown in a tree grouped by library. fillClientArea lays the parts out in a fixed order. The
 * checkbox tree viewer and its content provider, built from the standard registry, are the state
 * shared by the check listener, the up and down buttons, the profile combo and the save step.
 * Initial check states come from per-control preferences when creating, or from a named profile
 * otherwise. OK writes the tree's state under the name in the text box.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteItem;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * A dialog to select the palette controls to be shown and hidden in the palette
 *
 */
public class CustomizePaletteDialog extends LWPDCommonDialog {
	/**
	 * Preference store read for the default profile and per-control flags; it is set once in the
	 * static block below.
	 */
	private static DominoPreferenceManager dpm;
	/**
	 * Labels are looked up once, when the class loads.
	 */
	private static String TITLE = ResourceHandler.getString("CustomizePaletteDialog.CustomizePalette");  //$NON-NLS-1$
	private static String CREATE_MESSAGE = ResourceHandler.getString("CustomizePaletteDialog.CreateanewPaletteProfile");  //$NON-NLS-1$
	private static String EDIT_MESSAGE = ResourceHandler.getString("CustomizePaletteDialog.EditselectedPaletteProfile");  //$NON-NLS-1$
	private static String CREATE_FROM_MESSAGE =  ResourceHandler.getString("CustomizePaletteDialog.CreateanewPaletteProfileusinganot");  //$NON-NLS-1$
	
	private static String CREATE_TITLE = ResourceHandler.getString("CustomizePaletteDialog.NewPaletteProfile");  //$NON-NLS-1$
	private static String EDIT_TITLE = ResourceHandler.getString("CustomizePaletteDialog.EditPaletteProfile");  //$NON-NLS-1$
	private static String CREATE_FROM_TITLE = ResourceHandler.getString("CustomizePaletteDialog.NewPaletteProfileFromTemplate");  //$NON-NLS-1$

	private PaletteProfilesTreeContentProvider _contentProvider = null;
	
	private CheckboxTreeViewer _treeViewer = null;
	private Text _profileNameTextBox = null; 
	private Combo _profileCombo = null;
	/**
	 * Wherever a message or title is chosen, the mode flags are tested in the order create, edit,
	 * create-from, so if more than one is true the earlier one wins.
	 */
	private boolean _isEdit = false;
	private boolean _isCreate = false;
	private boolean _isCreateFrom = false;
	
	/**
	 * Profile whose stored check states fill the tree when not creating; in edit mode it is also
	 * the fixed name in the text box.
	 */
	private String _selectedProfileName = null;
	static
	{
		dpm = DominoPreferenceManager.getInstance();
	}
	
	/**
	 * Constructor
	 * @param parentShell The parent shell of this dialog
	 * @param isEdit Whether to edit a given existing profile or not 
	 * @param isCreate Whether to allow creation of an empty new profile or not
	 * @param isCreateFrom Whether to allow creation of a new profile using an another existing profile or not
	 * @param selectedProfileName The name of the profile to be edited, only if (isEdit=true)
	 */
	public CustomizePaletteDialog(Shell parentShell, boolean isEdit, boolean isCreate, boolean isCreateFrom, String selectedProfileName) {
		super(parentShell);
		int style = this.getShellStyle();
		// Adds resizing to the inherited shell style so the controls tree can grow with the
		// dialog.
		style |= SWT.RESIZE; 
		this.setShellStyle(style);
		_isEdit = isEdit;
		_isCreate = isCreate;
		_isCreateFrom = isCreateFrom;
		_selectedProfileName = selectedProfileName;
	}
	
	@Override
	protected boolean needsProgressMonitor() {
		return false;
	}

	@Override
	protected void fillClientArea(Composite parent) {
		createMessageText(parent);
		createProfileCombo(parent);
		createProfileNameTextBox(parent);
		createControlsTree(parent);
		createTreeNodeReorderButtons(parent);
		setDialogMessageText();
		// Must follow createControlsTree, since it may save the tree viewer's current state as the
		// default profile.
		handleDefaultProfile();
	}

	private void createTreeNodeReorderButtons(Composite dialogRoot)
	{
		createMoveUpButton(dialogRoot);
		createMoveDownButton(dialogRoot);	
	}
	
	private void createMoveUpButton(Composite dialogRoot)
	{
		Button up = new Button(dialogRoot, SWT.NONE); 
		up.setText(ResourceHandler.getString("CustomizePaletteDialog.Up"));  //$NON-NLS-1$
		up.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				ISelection selection = _treeViewer.getSelection();
				// Each selected path is handled by its root. A path that is just a library item
				// moves the item itself, passing a null child. A path ending in a control moves
				// that control within its library. Paths rooted at anything else are ignored. The
				// tree is single-selection, so usually only one path is present.
				if (selection instanceof TreeSelection){
					TreeSelection treeSelection = (TreeSelection)selection;
					TreePath[] paths = treeSelection.getPaths();
					for (int i = 0; i < paths.length; i++){
						TreePath path = paths[i];						
						Object firstSegment = path.getFirstSegment();
						if (firstSegment instanceof XSPControlPaletteItem){
							XSPControlPaletteItem parent = (XSPControlPaletteItem)firstSegment;							
							Object lastSegment = path.getLastSegment();
							if (lastSegment.equals(firstSegment)){								
								_contentProvider.moveUp(_treeViewer, parent, null);
							}
							else{
								if (lastSegment instanceof XSPControlPaletteControl){
									XSPControlPaletteControl child = (XSPControlPaletteControl)lastSegment;
									_contentProvider.moveUp(_treeViewer, parent, child);
								}
							}							
						}
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
	}
	
	private void createMoveDownButton(Composite dialogRoot)
	{
		Button down = new Button(dialogRoot, SWT.NONE); 
		down.setText(ResourceHandler.getString("CustomizePaletteDialog.Down"));  //$NON-NLS-1$
		down.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Same path handling as the Up button, but calling moveDown.
				ISelection selection = _treeViewer.getSelection();
				if (selection instanceof TreeSelection){
					TreeSelection treeSelection = (TreeSelection)selection;
					TreePath[] paths = treeSelection.getPaths();
					for (int i = 0; i < paths.length; i++){
						TreePath path = paths[i];						
						Object firstSegment = path.getFirstSegment();
						if (firstSegment instanceof XSPControlPaletteItem){
							XSPControlPaletteItem parent = (XSPControlPaletteItem)firstSegment;							
							Object lastSegment = path.getLastSegment();
							if (lastSegment.equals(firstSegment)){								
								_contentProvider.moveDown(_treeViewer, parent, null);
							}
							else{
								if (lastSegment instanceof XSPControlPaletteControl){
									XSPControlPaletteControl child = (XSPControlPaletteControl)lastSegment;
									_contentProvider.moveDown(_treeViewer, parent, child);
								}
							}							
						}
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}			
		});
	}
	
	private void createControlsTree(Composite dialogRoot)
	{
		Label lblselectWhichTabsAndControls = new Label(dialogRoot, SWT.NONE); 
		lblselectWhichTabsAndControls.setText(ResourceHandler.getString("PalettePreferencePage.Selectwhichcontrolstodisplayinthe"));  //$NON-NLS-1$		
		// Empty labels act as spacers in the parent's layout.
		Label lblSpace = new Label(dialogRoot, SWT.NONE);
		// Single selection limits the reorder buttons to one element at a time. The tree fills the
		// remaining grid space, so it grows when the dialog is resized.
		Tree controlsTree = new Tree (dialogRoot, SWT.CHECK | SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData controlsTreeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		controlsTree.setLayoutData(controlsTreeData);		
		createTreeViewer(controlsTree);
		
		Label lblSpace2 = new Label(dialogRoot, SWT.NONE);		
	}
	
	private void createProfileNameTextBox(Composite dialogRoot)
	{
		Composite profileNameComposite = new Composite(dialogRoot, 1);
		profileNameComposite.setLayout(new GridLayout(2, false));
		Label profileNameLabel = new Label(profileNameComposite, SWT.NONE); 
		profileNameLabel.setText(ResourceHandler.getString("CustomizePaletteDialog.ProfileName"));  //$NON-NLS-1$
		_profileNameTextBox = new Text(profileNameComposite, 2049);
		Label lblSpace = new Label(dialogRoot, SWT.NONE);
		
		// In edit mode the name is fixed, so saving overwrites the profile being edited. The
		// selected name must not be null here, because SWT's setText rejects null.
		if (_isEdit){
			_profileNameTextBox.setText(_selectedProfileName);
			_profileNameTextBox.setEnabled(false);
		}
	}
	
	private void createMessageText(Composite dialogRoot)
	{
		Label messageLabel = new Label(dialogRoot, SWT.NONE); 
		if (_isCreate){
			messageLabel.setText(CREATE_MESSAGE);
		}
		else if (_isEdit){
			messageLabel.setText(EDIT_MESSAGE);
		}
		else if (_isCreateFrom){
			messageLabel.setText(CREATE_FROM_MESSAGE);
		}		 
		Label lblSpace = new Label(dialogRoot, SWT.NONE);
	}

	/**
	 * Set the message text according to the operation type (Create, Edit, or CreaeFrom)
	 */
	private void setDialogMessageText()
	{
		if (_isCreate){
			setMessage(CREATE_MESSAGE);
		}
		else if (_isEdit){
			setMessage(EDIT_MESSAGE);
		}
		else if (_isCreateFrom){
			setMessage(CREATE_FROM_MESSAGE);
		}		 		
	}
		
	/**
	 * Creates a Combo with the names of the defined profiles
	 * @param dialogRoot
	 */
	private void createProfileCombo(Composite dialogRoot)
	{
		// The combo exists only in create-from mode. Elsewhere it stays null, and it is read only
		// through its own selection listener.
		if (!_isCreateFrom){
			return;
		}
		_profileCombo = new Combo(dialogRoot, SWT.NONE);
		String defPrName = PaletteProfileUtils.getDefaultProfileName();
		_profileCombo.add(defPrName);
		
		String[] prKeys = PaletteProfileUtils.getProfileKeysArrayFromWorkspace();
		if (StringUtil.isNotEmpty(prKeys)){
			for (int i = 0; i < prKeys.length; i++){
				String str = PaletteProfileUtils.getProfileName(prKeys[i]);
				// Adds each workspace profile's name unless it equals the default, which is
				// already first; empty names are added as well. For example, with default name D
				// and stored names D and X, the combo lists D, X.
				if (!StringUtil.isNotEmpty(str) || !StringUtil.equals(str, defPrName)){
					_profileCombo.add(str);
				}
			}
		}		
		// Starts on the active profile's name when there is one. This sets only the text; the tree
		// is reloaded only when the user selects an entry.
		String activeProfileName = PaletteProfileUtils.getActiveProfile();
		if (StringUtil.isNotEmpty(activeProfileName)){
			_profileCombo.setText(activeProfileName);
		}
		
		_profileCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				updateTreeViewerWithSelectedProfile();				
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}			
		});
		
		Label lblSpace = new Label(dialogRoot, SWT.NONE);
	}
	
	/**
	 * Stores the default profile when no value has been stored for it yet.
	 */
	private void handleDefaultProfile(){		
    	String key = PaletteProfileUtils.getProfileKey(PaletteProfileUtils.getDefaultProfileName());
    	// An empty stored value means the default profile was never saved, so the tree as just
    	// built is stored under the default name. Once a value exists, later openings leave it
    	// alone.
    	String value = dpm.getValue(key, false);
    	if (StringUtil.isEmpty(value)){
    		 PaletteProfileUtils.saveTreeData(_treeViewer, PaletteProfileUtils.getDefaultProfileName());
    	}      
	}
	
	/**
	 * Create and initialize the Tree Viewer
	 * @param tree The tree to be used with the viewer
	 */
	private void createTreeViewer(Tree tree){
		_treeViewer = new CheckboxTreeViewer(tree);
		
		// Checking a control refreshes its library's check state, and checking a library applies
		// to its controls. The control test comes first, so an element that is a control is never
		// handled as a library here. A control without a parent changes nothing else.
		_treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (event.getElement() instanceof XSPControlPaletteControl){
					XSPControlPaletteControl cpc = (XSPControlPaletteControl)event.getElement();
					if (cpc.getParent() != null ){
						PaletteProfileUtils.updateParentCheckStatus(_treeViewer, cpc.getParent());
						return;
					}
				}
				else{
					if (event.getElement() instanceof XSPControlPaletteItem){
						XSPControlPaletteItem item = (XSPControlPaletteItem)event.getElement();
						PaletteProfileUtils.updateChildCheckStatus(_treeViewer, item);
						return;
					}
				}
			}
		});
        _treeViewer.setLabelProvider(new LabelProvider(){
            public String getText(Object element) {
                if (element instanceof XSPControlPaletteItem) {
                    XSPControlPaletteItem node = (XSPControlPaletteItem) element;
                    return node.getLabel();
                }
                // Elements that are not palette items get no label.
                return null;
            }
        });
        		
		FacesSharableRegistry registry = StandardRegistryMaintainer.getStandardRegistry();
		_contentProvider = new PaletteProfilesTreeContentProvider(registry);						
		
		_treeViewer.setContentProvider(_contentProvider);
		// The input is only a placeholder root; the content provider supplies the libraries from
		// the registry.
		Object rootInput = new Object();
		_treeViewer.setInput(rootInput);	
		_treeViewer.refresh();	
		Object[] kids = _contentProvider.getElements(rootInput);
		if (kids != null && kids.length > 0) {
			// Scrolls the tree to its first library.
			_treeViewer.reveal(kids[0]);
		}
		
		//Need to initialize the use tags checkbox statuses in case on creating a new palette profile
		if (_isCreate){
			PaletteProfilesTreeContentProvider provider = (PaletteProfilesTreeContentProvider)_treeViewer.getContentProvider();
			Object[] libraries = provider.getElements(null);
			// Each child is checked from its boolean preference, defaulting to unchecked, and the
			// library's state is derived from the count. With three controls, three checked gives
			// a checked library, two gives a gray-checked one, and none gives an unchecked,
			// ungrayed one.
			for (int i = 0; i < libraries.length; i++){
				XSPControlPaletteItem item = (XSPControlPaletteItem)libraries[i];
				List<XSPControlPaletteControl> children = item.getChildren();
				int checkedChildNum = 0;
				for (Object child : children) {
					String preferenceKey = PaletteProfileUtils.getPreferenceKey(child);
					boolean pref = dpm.getBooleanValue(preferenceKey, false);  
					if (pref){
						_treeViewer.setChecked(child, true);
						checkedChildNum++;
					}
					else{
						_treeViewer.setChecked(child, false);
					}	    			
				}
				if (checkedChildNum > 0){
					if (checkedChildNum == children.size()){
						_treeViewer.setChecked(item, true);
						// Clears any gray left from an earlier state, so a fully checked library
						// shows as plain checked.
						_treeViewer.setGrayed(item, false);
					}
					else{
						_treeViewer.setGrayChecked(item, true);
					}
				}
				else{
					_treeViewer.setGrayChecked(item, false);
				}
			}	    	
		}
		else if (StringUtil.isNotEmpty(_selectedProfileName)){
			PaletteProfileUtils.updateTreeViewerWithSelectedProfile(_treeViewer, _selectedProfileName);
		}
	}
	
	/**
	 * Load and display the stored values of the new profile selected 
	 */
	private void updateTreeViewerWithSelectedProfile(){
    	String prName = _profileCombo.getText();
    	// An empty, default or unknown name falls back to the default profile. For example, a
    	// typed name that matches no stored profile shows the default profile's states.
    	if (StringUtil.isEmpty(prName) || StringUtil.equals(prName, PaletteProfileUtils.getDefaultProfileName()) || !PaletteProfileUtils.isKnownProfile(prName) ){
    		prName = PaletteProfileUtils.getDefaultProfileName();
    	}    	
    	PaletteProfileUtils.updateTreeViewerWithSelectedProfile(_treeViewer, prName);
	}

	@Override
	protected String getDialogTitle() {
		// Same precedence as the message; with no mode flag set, the generic title is used.
		if (_isCreate){
			return CREATE_TITLE;
		}
		else if (_isEdit){
			return EDIT_TITLE;
		}
		else if (_isCreateFrom){
			return CREATE_FROM_TITLE;
		}
		return TITLE;
	}
	
	@Override
	/**
	 * Save the new profile's settings
	 */
	protected boolean performDialogOperation(IProgressMonitor monitor) {		
		// Saves under whatever the text box holds; validateDialog disables OK while it is empty.
		PaletteProfileUtils.saveTreeData(_treeViewer, _profileNameTextBox.getText());
		return true;
	}
	
	@Override
	/**
	 * Enables the OK button only when there is a profile name to be used for the new profile
	 */
	protected void validateDialog() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// Before the button bar exists there is no OK button to toggle, so an error message is
		// shown instead.
		if (okButton == null){
			setErrorMessage(ResourceHandler.getString("CustomizePaletteDialog.Errorgettingprofilename")); //$NON-NLS-1$
			return;
		}
    	// An empty name disables OK; any other text re-enables it. In edit mode the name is
    	// prefilled, so OK stays enabled.
    	if (StringUtil.isEmpty(_profileNameTextBox.getText())){
    		if (okButton != null){
    			okButton.setEnabled(false);
    		}
    	}
    	else{
    		if (okButton != null){
    			if (!okButton.isEnabled()){
    				okButton.setEnabled(true);
    			}
    		}
    	}
    }	
}
