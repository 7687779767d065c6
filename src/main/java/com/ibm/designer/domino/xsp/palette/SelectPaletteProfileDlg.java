/*
 * A dialog that lists palette profiles in a one-column table, lets the user manage them with a row
 * of five buttons, and on OK makes the selected profile active in the palette. The constructor
 * reads the active profile. createTable uses it to choose the first list: all workspace profiles
 * if an active profile exists, otherwise only the default name. The table's selection listener
 * keeps _selectedProfile current and enables or disables the buttons, and every button handler and
 * performDialogOperation read that field. Each button handler opens another dialog or removes a
 * profile and then calls refreshList, which reloads the names from the workspace.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectPaletteProfileDlg extends LWPDCommonDialog {
	
	/**
	 * ArrayContentProvider turns the String[] given to setInput into table rows, one row per
	 * element.
	 */
	private IStructuredContentProvider _contentProvider = null;
	private TableViewer _listViewer = null;
	
	private Button _newButton = null;
	private Button _detailsButton = null;
	private Button _removeButton = null;
	private Button _renameProfileButton = null;
	private Button _newProfileFromButton = null;
	
	/**
	 * Holds the name selected in the table, or null when nothing is selected; the button handlers,
	 * validateDialog and performDialogOperation all act on this value.
	 */
	private String _selectedProfile = null;
	/**
	 * Stays null when PaletteProfileUtils reports no active profile, which makes createTable show
	 * only the default profile.
	 */
	private String _activeProfile = null;

	/**
	 * Size hints in pixels for the table. FILL_BOTH still lets the table grow with the resizable
	 * shell.
	 */
	private static final int SIZING_SELECTION_WIDGET_HEIGHT = 200;
	private static final int SIZING_SELECTION_WIDGET_WIDTH	= 50;
	
	/**
	 * Stored through DominoPreferenceManager as "true" or "false"; when it is true, Remove skips
	 * its confirmation prompt.
	 */
	private static final String KEY_HIDE_REMOVE_PALETTE_PROFILE_PROMPT = "com.ibm.designer.domino.xsp.palette.hide.remove.profile.confirmation";
	/**
	 * Message template that is formatted with the selected profile name as its only argument.
	 */
	private static final String PERMANENTLY_REMOVE_PROFILE = ResourceHandler.getString("SelectPaletteProfileDlg.Doyouwanttopermanentlythepalettep");
	private static final String DO_NOT_SHOW_AGAIN = ResourceHandler.getString("SelectPaletteProfileDlg.Donotshowthismessageagain");
	
	/**
	 * Set by createTable when the table shows only the default profile name because no active
	 * profile was found.
	 */
	private boolean _defaultFaked = false;

	public SelectPaletteProfileDlg(Shell parent) {
		
		super(parent);
		
		_contentProvider = new ArrayContentProvider();
		
		int shellStyle = getShellStyle();
		// RESIZE and MAX let the user enlarge the dialog; fillClientArea sets a 400x400 minimum.
		setShellStyle(shellStyle | SWT.RESIZE | SWT.MAX);
		
		String activeProfile = PaletteProfileUtils.getActiveProfile();
		if (activeProfile != null) {
			
			_activeProfile = activeProfile;
			
		}
	}

	protected void fillClientArea(Composite parent) {
		
		getShell().setMinimumSize(400, 400);
		
		// The cast assumes the parent composite already has a GridLayout; a single column stacks
		// the table above the button row.
		GridLayout compositeLayout = (GridLayout)parent.getLayout();  
	    compositeLayout.numColumns = 1;
		
	    setMessage(StringUtil.removeMnemonics(ResourceHandler.getString("SelectPaletteProfileDlg.Selecttheprofilethatyouwanttodisp")), IMessageProvider.INFORMATION);
	    
	    createTable(parent);
	    
	    createButtons(parent);
	    
	    // Must run after createButtons. Selecting a row fires the table listener, which calls
	    // setEnabled on the button fields, and those would still be null before createButtons.
	    selectFirstItemInTable();
	}
	
	private void selectFirstItemInTable() {
	    
	    try {
	        // Table.getItem throws IllegalArgumentException for an index out of range, so an empty
	        // table ends in the catch below with nothing selected.
	        TableItem item = _listViewer.getTable().getItem(0);
	        if(item != null) {
	            _listViewer.setSelection(new StructuredSelection(item.getData()));
	        }
	    }
	    catch(IllegalArgumentException e) {
	        //do nothing - the table is empty.
	    }
	}
	
	private void createTable(Composite parent) {
		
		// Without SWT.MULTI the table allows one selected row, which matches the single
		// _selectedProfile field.
		int tableFlags = SWT.BORDER;
		Table table = new Table(parent, tableFlags);
		
		_listViewer = new TableViewer(table);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
		gd.widthHint = SIZING_SELECTION_WIDGET_WIDTH;

		_listViewer.getTable().setLayoutData(gd);
		_listViewer.getTable().setFont(parent.getFont());
		_listViewer.setContentProvider(_contentProvider);
		_listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				
				Object source = event.getSource();
				
				if (source instanceof TableViewer) {
					
					ISelection viewerSelection = ((TableViewer)source).getSelection();
					
					if (viewerSelection instanceof StructuredSelection) {
						
						Object selectedItem = ((StructuredSelection)viewerSelection).getFirstElement();
						
						// Only String elements count as a profile; anything else falls through and
						// clears the selection below.
						if (selectedItem != null && selectedItem instanceof String) {
							
							_selectedProfile = selectedItem.toString();
							
							enableDisableButtonsBasedOnSelection();
							
							return;
							
						}
						
					}
					
					// Reached when the selection is empty or not a String. The profile is cleared,
					// and enableDisableButtonsBasedOnSelection then disables the buttons that
					// need a selected profile.
					_selectedProfile = null;
					
					enableDisableButtonsBasedOnSelection();
				}
				
			}
		});
		
		// With no active profile, only the default name is shown. Any later refreshList replaces
		// this with the full workspace list.
		if (StringUtil.isNotEmpty(_activeProfile)) {
			
			_listViewer.setInput(PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
			
		} else {
			
			_listViewer.setInput(new String[]{PaletteProfileUtils.getDefaultProfileName()});
			_defaultFaked = true;
			
		}
		
	}
	
	private void refreshList() {
		
		// Reloads from the workspace after every button action, so added, renamed or removed
		// profiles appear.
		_listViewer.setInput(PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
		_listViewer.refresh();
	}
	
	/**
	 * The default profile cannot be edited, removed or renamed, only used as a base for new
	 * profiles. An empty selection disables the edit, remove and rename buttons.
	 */
	private void enableDisableButtonsBasedOnSelection() {
		
		if (StringUtil.isNotEmpty(_selectedProfile)) {
			
			if (PaletteProfileUtils.isDefaultProfile(_selectedProfile)) {
				
				_newButton.setEnabled(true);
				_detailsButton.setEnabled(false);
				_removeButton.setEnabled(false);
				_renameProfileButton.setEnabled(false);
				_newProfileFromButton.setEnabled(true);
				
			} else {
				
				_newButton.setEnabled(true);
				_detailsButton.setEnabled(true);
				_removeButton.setEnabled(true);
				_renameProfileButton.setEnabled(true);
				_newProfileFromButton.setEnabled(true);
			}
		} else {
			
			// With no selection, New and New From keep whatever state they already had; only the
			// three buttons that act on an existing profile are disabled.
			_detailsButton.setEnabled(false);
			_removeButton.setEnabled(false);
			_renameProfileButton.setEnabled(false);
		}
		
	}
	
	/**
	 * Creates the profile buttons.
	 */
	private void createButtons(Composite parent) {
		
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		// Five equal-width columns, one for each button, so the buttons sit in a single row.
		layout.numColumns = 5;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		
		buttonComposite.setLayout(layout);
		
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
		buttonComposite.setLayoutData(gd);
		buttonComposite.setFont(parent.getFont());
		
		createNewProfileButton(buttonComposite);
		createEditProfileButton(buttonComposite);
		createRemoveProfileButton(buttonComposite);
		createRenameProfileButton(buttonComposite);
		createNewFromProfileButton(buttonComposite);
		
		// Order in the array does not matter: each button gets a width hint that is at least the
		// largest width measured so far.
		setButtonDimensionHint(new Button[]{_removeButton, _detailsButton, _newButton, _renameProfileButton, _newProfileFromButton});
		
	}
	
	private void createNewProfileButton(Composite parent) {
		
		_newButton = new Button(parent, SWT.PUSH);
		
		_newButton.setText(ResourceHandler.getString("SelectPaletteProfileDlg.NewProfile"));
		_newButton.setLayoutData(new GridData(SWT.FILL));
		_newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//calls this method when new profile button is selected
				CustomizePaletteDialog dlg = new CustomizePaletteDialog(getShell(), false, true, false, _selectedProfile);
				// Of CustomizePaletteDialog's three flags, only the second is true for New; Edit
				// sets the first and New From the third. All three pass _selectedProfile.
				// refreshList runs once open returns.
				dlg.open();
				refreshList();
			}
		});
	}
	
	private void createEditProfileButton(Composite parent) {
		
		_detailsButton = new Button(parent, SWT.PUSH);
		
		_detailsButton.setText(ResourceHandler.getString("SelectPaletteProfileDlg.EditProfile"));
		_detailsButton.setLayoutData(new GridData(SWT.FILL));
		_detailsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//calls this method when edit profile button is selected
		    	CustomizePaletteDialog dlg = new CustomizePaletteDialog(getShell(), true, false, false, _selectedProfile);
				dlg.open();
				refreshList();
			}
		});
	}
	
	private void createRemoveProfileButton(Composite parent) {
		
		_removeButton = new Button(parent, SWT.PUSH);
		
		_removeButton.setText(ResourceHandler.getString("SelectPaletteProfileDlg.RemoveProfile"));
		_removeButton.setLayoutData(new GridData(SWT.FILL));
		_removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				boolean shouldProceed = true;
				
				DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
				// The preference defaults to false, so the confirmation is shown until the user
				// ticks the toggle and answers Yes.
				boolean hideRemoveFileTypeDialog = prefManager.getBooleanValue(KEY_HIDE_REMOVE_PALETTE_PROFILE_PROMPT, false);
				
				if (!hideRemoveFileTypeDialog) {
					
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					
					if (window == null) {
						// Falls back to the first workbench window when no window is active.
						window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
					}
					
					// The confirmation's parent shell comes from the active part of that window,
					// not from this dialog's shell.
					Shell shell = window.getActivePage().getActivePart().getSite().getShell();
					
					String confirmationMessage = StringUtil.format(PERMANENTLY_REMOVE_PROFILE, new Object[] {_selectedProfile});
					
					// The toggle starts unchecked. A null preference store and key mean the dialog
					// does not save the toggle itself; the code below saves it.
					MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(shell, ProductUtil.getProductName(), confirmationMessage, DO_NOT_SHOW_AGAIN, false, null, null);
					
					boolean toggleState = dialog.getToggleState();
					
					// Any answer other than Yes, including closing the prompt, cancels the
					// removal.
					shouldProceed = (dialog.getReturnCode() == IDialogConstants.YES_ID);
					
					if (shouldProceed) {
						//Only do this if they said yes.
						prefManager.setValue(KEY_HIDE_REMOVE_PALETTE_PROFILE_PROMPT, Boolean.toString(toggleState));
					}	
				}
				
				// When the prompt is suppressed, shouldProceed is still true, so the profile is
				// removed at once. Because the toggle is saved only on Yes, ticking it and
				// answering No keeps the prompt.
				if (shouldProceed) {
					
					PaletteProfileUtils.removeProfile(_selectedProfile);
			    	
			    	refreshList();
				}
			}
			
		});
	}
	
	private void createRenameProfileButton(Composite parent) {
		
		_renameProfileButton = new Button(parent, SWT.PUSH);
		
		_renameProfileButton.setText(ResourceHandler.getString("SelectPaletteProfileDlg.RenameProfile"));
		_renameProfileButton.setLayoutData(new GridData(SWT.FILL));
		_renameProfileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//calls this method when rename profile button is selected
				new PaletteProfileNameDialog(getShell(), _selectedProfile, false, true).open();
				// The rename dialog gets the current name and the flags false and true; the list
				// is then reloaded so the new name shows.
				refreshList();
			}
		});
	}
	
	private void createNewFromProfileButton(Composite parent) {
		
		_newProfileFromButton = new Button(parent, SWT.PUSH);
		
		_newProfileFromButton.setText(ResourceHandler.getString("SelectPaletteProfileDlg.NewProfileFrom"));
		_newProfileFromButton.setLayoutData(new GridData(SWT.FILL));
		_newProfileFromButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//calls this method when new profile from button is selected
				CustomizePaletteDialog dlg = new CustomizePaletteDialog(getShell(), false, false, true, _selectedProfile);
				dlg.open();
				refreshList();
			}
		});
	}

	protected void configureShell(Shell shell) {
	    
		super.configureShell(shell);
	    shell.setText(ResourceHandler.getString("SelectPaletteProfileDlg.SelectPaletteProfile"));
	}

	protected void validateDialog() {

		// OK is looked up by its id. While that button does not exist, an error message is shown
		// and nothing is enabled or disabled.
		Button okButton = getButton(IDialogConstants.OK_ID);

		if (okButton == null) {
			
			setErrorMessage(ResourceHandler.getString("SelectPaletteProfileDlg.Errorgettingselectedprofile"));
			return;
		}

		// OK is disabled while no profile is selected and enabled again once one is, so it cannot
		// confirm a null name.
		if (StringUtil.isEmpty(_selectedProfile)) {
			
			if (okButton != null) {
				
				okButton.setEnabled(false);
			}
			
		} else {
			
			if (okButton != null && !okButton.isEnabled()) {
				okButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Activates the selected profile in the palette.
	 */
	protected boolean performDialogOperation(IProgressMonitor monitor) {
		
		// Activates whatever name is in _selectedProfile and always reports success.
		PaletteProfileUtils.setProfileActiveInPalette(_selectedProfile);
		
		return true;
	}
	
	/**
	 * Activation runs directly, so no progress monitor is needed.
	 */
	protected boolean needsProgressMonitor() {
		
		return false;
	}
	
	/**
	 * Sets the correct width dimension hint to the buttons in the array so that all buttons are of equal size
	 * @param buttons
	 */
	private void setButtonDimensionHint(Button[] buttons) {

		Assert.isNotNull(buttons);

		// width is the widest hint measured so far and never shrinks. Buttons whose layout data is
		// not GridData are skipped.
		int width = 0;
		
		for (int i = 0; i < buttons.length; i++) {
			
			Object gd = buttons[i].getLayoutData();
			
			if (gd instanceof GridData) {
				
				int max = Math.max(getButtonWidthHint(buttons[i]), width);
				// a wider button restarts the pass over the buttons
				i = (width < max) ? 0 : i;
				width = (width < max) ? max : width;
				((GridData)gd).widthHint = width;
				((GridData)gd).horizontalAlignment = GridData.FILL;
			}
		}
	}
	
	private int getButtonWidthHint(Button button) {
		
		// The font is set before measuring so computeSize reflects the dialog font. The result is
		// the larger of the standard button width converted from dialog units and the text's
		// natural width; for example, a standard width of 75 px and a label needing 90 px gives
		// 90.
		button.setFont(JFaceResources.getDialogFont());
		
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}	
}
