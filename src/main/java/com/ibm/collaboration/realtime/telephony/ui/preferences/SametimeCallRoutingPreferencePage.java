/*
 * Edits the rules that route calls by location: each rule maps a location name to a preferred
 * endpoint and, when that endpoint is not a telephone, to an optional alternate telephone.
 * initPage loads the rule list from EndpointManager and builds the set of location names that no
 * rule uses yet. createContents shows the rules in a table. Selecting a row or pressing Add opens
 * the edit group in EDIT_MODE or ADD_MODE. savePrefs, run on Apply or OK, writes the edit group
 * back into the rule list and hands the whole list to EndpointManager. Choosing the "new number"
 * item jumps to another preference page and marks the endpoint lists stale so they reload on next
 * use.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class SametimeCallRoutingPreferencePage extends CallRoutingPreferencePage {
	private static final Logger logger = Logger.getLogger(SametimeCallRoutingPreferencePage.class.getPackage().getName());
	/**
	 * NO_MODE means the edit group is hidden, ADD_MODE makes savePrefs create a new condition, and
	 * EDIT_MODE makes it update the condition stored as data on editConditionGroup.
	 */
	private static final int NO_MODE = 0;
	private static final int ADD_MODE = NO_MODE + 1;
	private static final int EDIT_MODE = ADD_MODE + 1;
	private static final int COMBO_WIDTH = 130;
	/**
	 * Key under which an EndpointCondition is attached to table rows and to editConditionGroup.
	 */
	private static final String CONDITION_DATA_KEY = "EndpointCondition"; //$NON-NLS-1$

	private Table conditionsTable;
	private Button btnAdd;
	private Button btnRemove;
	private Combo locationCombo;
	private Combo numberCombo;
	private Combo altNumberCombo;
	private Group editConditionGroup;

	private int currentMode = NO_MODE;
	private Composite comp3;

	/**
	 * Loaded by initPage from EndpointManager. The table rows are rebuilt from it, and savePrefs
	 * passes it back to EndpointManager.
	 */
	private List conditions = null;
	/**
	 * Location names not used by any condition. Being a TreeSet, it keeps them sorted, so first()
	 * in the Add handler is the alphabetically first free name.
	 */
	private TreeSet locationNames = null;
	private boolean endpointsInvalid = false;
	/**
	 * True when item 0 of numberCombo is a telephone. The Add handler preselects item 0 and uses
	 * this flag to decide whether to show the alternate choices.
	 */
	private boolean firstNumberItemIsTelephone = false;
	/**
	 * Index-parallel to the items of numberCombo, apart from the trailing "new number" item.
	 * savePrefs looks up the chosen endpoint by the combo's selection index.
	 */
	private List preferredEndpoints = null;
	/**
	 * Telephone endpoints only, index-parallel to the items of altNumberCombo before its trailing
	 * "new number" item.
	 */
	private List alternateEndpoints = null;
	/**
	 * Result of the last savePrefs; performOk returns false while it is false, which keeps the
	 * dialog open.
	 */
	private boolean lastSaveValid = true;
	
	/**
	 * Registers the page with PreferencesUtil and loads locations and conditions before any widget
	 * exists, so createContents can read locationNames when it enables Add.
	 */
	public SametimeCallRoutingPreferencePage() {
		super();
		PreferencesUtil.setCallRoutingPreferencePage(this);
		initPage();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setBackground(parent.getBackground());
		contentComposite.setLayout(new GridLayout());
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));

		Label labelCall = new Label(contentComposite, SWT.NONE);
		labelCall.setText(Messages.label_routing_calls_set);
		labelCall.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group comp1 = new Group(contentComposite, SWT.NONE);
		comp1.setText(Messages.saved_rules);
		comp1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 2;
		comp1.setLayout(gridLayout);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.heightHint = 120;
		conditionsTable = new Table(comp1, SWT.BORDER | SWT.FULL_SELECTION);
		conditionsTable.setLayoutData(data);

		TableColumn column = new TableColumn(conditionsTable, SWT.LEFT);
		column.setText(Messages.location);
		column.setWidth(200);

		column = new TableColumn(conditionsTable, SWT.LEFT);
		column.setText(Messages.preferred_number);
		column.setWidth(200);

		conditionsTable.setHeaderVisible(true);
		conditionsTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rows without an attached condition just hide the edit group and disable Remove.
				TableItem theItem = (TableItem) e.item;
				EndpointCondition cond = (EndpointCondition) theItem.getData(CONDITION_DATA_KEY);
				if (cond == null) {
					editConditionGroup.setVisible(false);
					btnRemove.setEnabled(false);
					return;
				}
				currentMode = EDIT_MODE;

				populateNumberCombos();

				// When this method is invoked as the result of an update from a
				// different page, we cannot assume the existing selection will
				// still be valid in the location combo box. Instead, we
				// add the selection to the list of customized location names to
				// set the selection directly to the intended location name.
				String locationName = theItem.getText(0);
				// The row's own location was removed from locationNames (by initPage or
				// savePrefs), so populateLocationCombo alone would not list it and the read-only
				// combo could not select it.
				populateLocationCombo();
				locationCombo.add(locationName);
				String items[] = locationCombo.getItems();
				locationCombo.setText(locationName);
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(locationName)) {
						locationCombo.select(i);
						break;
					}
				}

				// Selection in other combos, however, are still valid because
				// their updates are already made by the time we here.
				numberCombo.setText(theItem.getText(1));

				// Show the alternate phone number drop-down only if a software endpoint is 
				// chosen in the left.
				EndpointDescriptor epDesc = EndpointManager.getEndpoint(cond.getPreferredEndpointKey());
				// A null descriptor means the stored key no longer matches a known endpoint.
				if (epDesc == null || epDesc.isTelephone()) {
					comp3.setVisible(false);
				} else {
					// Column 1 of a software endpoint's row may hold the combined "computer with
					// alternate" text, which is not a combo item, so the text is reset from the
					// descriptor alone.
					numberCombo.setText(EndpointManager.getEndpointMenuText(epDesc));
					// If the stored alternate is gone or is not a telephone, the first telephone
					// in alternateEndpoints is shown instead, or an empty text if there is none.
					epDesc = EndpointManager.getEndpoint(cond.getAlternateEndpointKey());
					if (epDesc == null || !epDesc.isTelephone()) {
						// Select first phone number available, if any.
						if (alternateEndpoints.isEmpty()) {
							epDesc = null;
						} else {
							epDesc = (EndpointDescriptor) alternateEndpoints.get(0);
						}
					}
					if (epDesc == null) {
						altNumberCombo.setText("");
					} else {
						altNumberCombo.setText(EndpointManager.getEndpointMenuText(epDesc));
					}
					comp3.setVisible(true);
				}

				editConditionGroup.setText(Messages.edit_condition);
				editConditionGroup.setVisible(true);

				// Keep memoization of the original condition being edited.
				editConditionGroup.setData(CONDITION_DATA_KEY, cond);
				btnRemove.setEnabled(true);
			}
		});

		btnAdd = new Button(comp1, SWT.PUSH);
		btnAdd.setText(Messages.Add_New_Rule);
		// Add needs at least one free location and one endpoint, because its handler reads
		// locationNames.first() and numberCombo item 0.
		if (locationNames.isEmpty() || EndpointManager.getEndpointCount() == 0) {
			btnAdd.setEnabled(false);
		}
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				currentMode = ADD_MODE;

				populateNumberCombos();
				populateLocationCombo();
				// first() throws on an empty set, which the enabling rule for Add prevents.
				locationCombo.setText((String) locationNames.first());
				editConditionGroup.setText(Messages.new_rule);
				editConditionGroup.setVisible(true);
				btnAdd.setEnabled(false);
				btnRemove.setEnabled(false);

				// Set the number items to the defaults, and hide the alternate
				// choices if a telephone device is selected.
				numberCombo.setText(numberCombo.getItem(0));
				// For a telephone at item 0 the alternate section stays hidden, matching the rule
				// that only non-telephone endpoints get an alternate.
				if (!firstNumberItemIsTelephone) {
					if (alternateEndpoints.isEmpty()) {
						altNumberCombo.deselectAll();
					} else {
						altNumberCombo.setText(altNumberCombo.getItem(0));
					}
					comp3.setVisible(true);
				}
				else
					comp3.setVisible(false);
			}
		});
		GridData btnAddLD = new GridData();
		btnAdd.setLayoutData(btnAddLD);

		btnRemove = new Button(comp1, SWT.PUSH);
		btnRemove.setText(Messages.Remove_Selected_Rule);
		btnRemove.setEnabled(false);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removal happens only after the user confirms; declining leaves mode and widgets
				// unchanged.
				if (MessageDialog.openQuestion(null, Messages.routing_calls, Messages.confirm_to_delete_condition)) {
					removeCurrentCondition();
					currentMode = NO_MODE;
					editConditionGroup.setVisible(false);
					btnRemove.setEnabled(false);
				}
			}
		});
		GridData btnRemoveLD = new GridData();
		btnRemove.setLayoutData(btnRemoveLD);

		// Starts hidden. savePrefs reads its visibility to decide whether there is an edit to
		// commit.
		editConditionGroup = new Group(contentComposite, SWT.SHADOW_NONE);
		editConditionGroup.setText(Messages.group_add);
		GridData editConditionGroupLD = new GridData(GridData.FILL_HORIZONTAL);
		editConditionGroup.setLayoutData(editConditionGroupLD);
		GridLayout editConditionGroupLayout = new GridLayout(2, true);
		editConditionGroupLayout.marginHeight = 10;
		editConditionGroupLayout.marginWidth = 10;
		editConditionGroup.setLayout(editConditionGroupLayout);

		Label label5 = new Label(editConditionGroup, SWT.NONE);
		label5.setText(Messages.label_location);

		locationCombo = new Combo(editConditionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData locationComboLD = new GridData();
		locationComboLD.widthHint = COMBO_WIDTH;
		locationCombo.setLayoutData(locationComboLD);

		// Location choices are filled here; the number combos stay empty until the first Add or
		// row selection calls populateNumberCombos.
		populateLocationCombo();

		Label label3 = new Label(editConditionGroup, SWT.NONE);
		label3.setText(Messages.label_number);

		numberCombo = new Combo(editConditionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData numberComboLD = new GridData();
		numberComboLD.widthHint = COMBO_WIDTH;
		numberCombo.setLayoutData(numberComboLD);

		comp3 = new Composite(editConditionGroup, SWT.NONE);
		comp3.setLayout(new GridLayout(2, false));
		GridData compLD = new GridData(GridData.FILL_HORIZONTAL);
		compLD.horizontalIndent = 10;
		compLD.horizontalSpan = 2;
		comp3.setLayoutData(compLD);
		// Shown only while a non-telephone preferred endpoint is chosen.
		comp3.setVisible(false);

		Label label4 = new Label(comp3, SWT.WRAP);
		label4.setText(Messages.alt_number2);
		GridData labelLD = new GridData();
		labelLD.horizontalSpan = 2;
		labelLD.widthHint = 400;
		label4.setLayoutData(labelLD);

		altNumberCombo = new Combo(comp3, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData altNumComboLD = new GridData();
		altNumComboLD.widthHint = COMBO_WIDTH;
		altNumberCombo.setLayoutData(altNumComboLD);

		Button addNumberBtn = new Button(comp3, SWT.PUSH);
		addNumberBtn.setText(Messages.new_number);
		addNumberBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selects the trailing "new number" item before leaving, so that refreshPage
				// recognises it and falls back to item 0 once the lists reload.
				for (int i = 0; i < altNumberCombo.getItemCount(); ++i) {
					if (SametimeCallRoutingPreferencePage.this.isNewNumberItem(altNumberCombo.getItem(i))) {
						altNumberCombo.select(i);
						break;
					}
				}
				SametimeCallRoutingPreferencePage.this.displayPreferredNumbersPreferences();
			}
		});

		// When a new item is selected, present the user with a new number UI if
		// such selection is made.
		numberCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Hidden first, then shown again only for a non-telephone choice.
				comp3.setVisible(false);

				String number = numberCombo.getText();
				if (SametimeCallRoutingPreferencePage.this.isNewNumberItem(number)) {
					SametimeCallRoutingPreferencePage.this.displayPreferredNumbersPreferences();
				} else {
					int selected = numberCombo.getSelectionIndex();
					// The bounds check rules out -1 and the trailing "new number" item, whose
					// index equals preferredEndpoints.size().
					if (selected >= 0 && selected < preferredEndpoints.size()
							&& !((EndpointDescriptor) preferredEndpoints.get(selected)).isTelephone()) {
						// Clears any earlier alternate so the user picks one for the new preferred
						// endpoint.
						altNumberCombo.setText("");

						// Show the alternate phone number only when the
						// selected preferred number is not a telephone.
						SametimeCallRoutingPreferencePage.this.altNumberComboUpdated();
						comp3.setVisible(true);
					}
				}
			}
		});

		altNumberCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (SametimeCallRoutingPreferencePage.this.isNewNumberItem(altNumberCombo.getText())) {
					SametimeCallRoutingPreferencePage.this.displayPreferredNumbersPreferences();
				}
			}
		});

		// The table is built only after every widget exists, and the page opens with the edit
		// group hidden.
		updateTable();
		currentMode = NO_MODE;
		editConditionGroup.setVisible(false);

		return contentComposite;
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public boolean okToLeave() {
		// Force the endpoint lists to be reloaded the next time they are used.
		endpointsInvalid = true;
		return true;
	}

	@Override
	public void performApply() {
		// Saves, rebuilds the table from conditions and closes the edit group. Add is then enabled
		// by the same rule used in createContents.
		savePrefs();
		updateTable();
		currentMode = NO_MODE;
		editConditionGroup.setVisible(false);
		btnRemove.setEnabled(false);
		if (locationNames.isEmpty() || EndpointManager.getEndpointCount() == 0) {
			btnAdd.setEnabled(false);	            	
		} else {	        
			btnAdd.setEnabled(true);
		}
	}

	@Override
	public boolean performCancel() {
		// Unregisters the page from PreferencesUtil so it is no longer used after the dialog
		// closes.
		PreferencesUtil.setCallRoutingPreferencePage(null);
		return true;
	}

	@Override
	public void performDefaults() {
	}

	@Override
	public boolean performOk() {
		// On a validation failure savePrefs returns before calling EndpointManager, and returning
		// false keeps the page open so the user can correct the input.
		savePrefs();
		if (!lastSaveValid) {
			return false;
		}
		PreferencesUtil.setCallRoutingPreferencePage(null);
		return true;
	}

	@Override
	public void refreshPage() {
		// Reloads locations and conditions. The combo texts are read before repopulating, because
		// removeAll clears them.
		initPage();
		endpointsInvalid = true;
		String locationText = locationCombo.getText();
		String numberText = numberCombo.getText();
		String altNumberText = altNumberCombo.getText();

		populateNumberCombos();
		populateLocationCombo();

		// Restore the current selection of location combo when mode is EDIT
		if (currentMode == EDIT_MODE) {
			// In EDIT_MODE the edited rule's location is not among the free names, so it is added
			// back to keep it selectable.
			locationCombo.add(locationText);
		}
		locationCombo.setText(locationText);

		// Restore saved selection of number combo if it aims to a new number.
		if (isNewNumberItem(numberText)) {
			// A leftover "new number" choice cannot be saved, so it is replaced by the first entry
			// of the reloaded list.
			numberCombo.setText(numberCombo.getItem(0));
		} else {
			numberCombo.setText(numberText);
		}

		// Restore saved selection of alternate number combo if it aims to a new
		// number.
		if (isNewNumberItem(altNumberText)) {
			altNumberCombo.setText(altNumberCombo.getItem(0));
		} else {
			altNumberCombo.setText(altNumberText);
		}
	}

	private void altNumberComboUpdated() {
		// Hide the alternate number combo if no choice is available (always
		// include the 'new number...' item.)
		GridData comboLD = (GridData) altNumberCombo.getLayoutData();
		// Example: with no telephones the combo holds just the "new number" item, so the count is
		// 1 and the combo is excluded from layout and hidden.
		comboLD.exclude = altNumberCombo.getItemCount() == 1;
		altNumberCombo.setLayoutData(comboLD);
		altNumberCombo.setVisible(!comboLD.exclude);
		// Re-lays out comp3 so that the changed exclude flag takes effect.
		comp3.layout();
	}

	private void removeCurrentCondition() {
		// Get currently selected conditions.
		TableItem theItem = conditionsTable.getItem(conditionsTable.getSelectionIndex());
		EndpointCondition cond = (EndpointCondition) theItem.getData(CONDITION_DATA_KEY);
		if (cond == null) {
			return;
		}
		conditions.remove(cond);
		theItem.dispose();
		conditionsTable.setFocus();

		// Rebuilds all rows from conditions after the removal.
		updateTable();

		// Now that the location is available to be reused, add it back to the
		// location combo.
		locationNames.add(cond.getLocationName());
		populateLocationCombo();
		// At least one location is free again, so Add can be enabled.
		btnAdd.setEnabled(true);
	}

	private void savePrefs() {
		lastSaveValid = true;
		// editConditionGroup is null when createContents has not run. In that case, and when the
		// group is hidden, only the existing conditions are saved.
		if (editConditionGroup != null && editConditionGroup.isVisible()) {
			String location = locationCombo.getText().trim();
			String number = numberCombo.getText().trim();
			if (location.equals("") || number.equals("")) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.routing_calls,
						Messages.prompt_msg_loc_num);
				lastSaveValid = false;
				return;
			}

			// Make sure there are no "new number..." items selected because
			// we cannot make that result here.
			if (isNewNumberItem(numberCombo.getText()) || isNewNumberItem(altNumberCombo.getText())) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.routing_calls,
						Messages.num_not_valid);
				lastSaveValid = false;
				return;
			}

			// Gather data and save preferences
			EndpointDescriptor prefEndpoint = (EndpointDescriptor) preferredEndpoints.get(numberCombo
					.getSelectionIndex());
			String altKey = null;
			if (!prefEndpoint.isTelephone()) {
				int altEPIndex = altNumberCombo.getSelectionIndex();
				// The alternate is optional. With no selection (-1) or with an index past the
				// telephones, altKey stays null.
				if (altEPIndex >= 0 && altEPIndex < alternateEndpoints.size()) {
					altKey = ((EndpointDescriptor) alternateEndpoints.get(altNumberCombo.getSelectionIndex()))
							.getKey();
				}
			}

			if (currentMode == ADD_MODE) {
				EndpointCondition cond = new EndpointCondition(location, prefEndpoint.getKey(), altKey);
				conditions.add(cond);
				// The location is now used, so it leaves the free names; when none remain, Add is
				// disabled.
				locationNames.remove(location);
				populateLocationCombo(); 
				if (locationNames.isEmpty () ) {
					btnAdd.setEnabled(false);
				}
			} else if (currentMode == EDIT_MODE) {
				EndpointCondition cond = (EndpointCondition) editConditionGroup.getData(CONDITION_DATA_KEY);
				if (cond != null) {
					// Something should be updated even the original and new
					// locations name are the same. E.g., perhaps the preferred
					// number has changed.
					cond.setPreferredEndpoint(prefEndpoint.getKey());
					cond.setAlternateEndpoint(altKey);

					// However, if the location name has changed, update the
					// name
					// and the list of custom location names.
					String originalLocationName = cond.getLocationName();
					// Example: editing a rule from "Home" to "Office" removes "Office" from the
					// free names and returns "Home" to them.
					if (!location.equals(originalLocationName)) {
						cond.setLocationName(location);
						locationNames.remove(location);
						locationNames.add(originalLocationName);
						populateLocationCombo();
					}
				}
			}
		}
        // The manager's whole condition list is replaced with this page's list, then saved, and
        // then the preferred endpoint is updated.
        EndpointManager.clearConditions();	 // Clear the endpoint and condition lists.
        EndpointManager.addConditions(conditions);
        EndpointManager.saveSettings(false, 0);
        EndpointManager.updatePreferredEndpoint();
	}

	private void updateTable() {
		conditionsTable.removeAll();
		for (EndpointCondition cond : (List<EndpointCondition>) conditions) {
			EndpointDescriptor primaryEndpoint;

			String displayedText = null;
			primaryEndpoint = EndpointManager.getEndpoint(cond.getPreferredEndpointKey());
			if (primaryEndpoint == null) {
				// Conditions whose preferred endpoint no longer exists stay in conditions but get
				// no table row.
				continue;
			} else {
				displayedText = EndpointManager.getEndpointMenuText(primaryEndpoint);

				if (!primaryEndpoint.isTelephone()) {
					EndpointDescriptor alternateEndpoint = EndpointManager.getEndpoint(cond.getAlternateEndpointKey());

					// Only show alternate if it still exists and is a telephone
					if (alternateEndpoint != null && alternateEndpoint.isTelephone()) {
						// A software endpoint's row shows its alternate only when the stored
						// alternate is still a telephone.
						displayedText = NLS.bind(Messages.computer_with_alternate_display_format, displayedText,
								EndpointManager.getEndpointMenuText(alternateEndpoint));
					}
				}
			}

			if (displayedText != null) {
				TableItem item = new TableItem(conditionsTable, SWT.NONE);
				item.setText(0, cond.getLocationName());
				item.setText(1, displayedText);
				item.setData(CONDITION_DATA_KEY, cond);
			}
		}
	}

	void populateNumberCombos() {
		// The lists reload only on first use or after endpointsInvalid has been set by okToLeave,
		// refreshPage or a jump to the numbers page.
		if (preferredEndpoints == null || endpointsInvalid) {
			endpointsInvalid = false;

			preferredEndpoints = EndpointManager.getEndpoints();
			alternateEndpoints = new Vector();
			firstNumberItemIsTelephone = false;
			boolean isFirstItem = true;
			numberCombo.removeAll();
			altNumberCombo.removeAll();
			for (Object item : preferredEndpoints) {
				EndpointDescriptor desc = (EndpointDescriptor) item;
				String menuItemText = EndpointManager.getEndpointMenuText(desc);
				numberCombo.add(menuItemText);
				// Only telephones can be alternates, so altNumberCombo and alternateEndpoints
				// receive just these.
				if (desc.isTelephone()) {
					altNumberCombo.add(menuItemText);
					alternateEndpoints.add(desc);
					if (isFirstItem) {
						firstNumberItemIsTelephone = true;
					}
				}
				isFirstItem = false;
			}
			// The "new number" item is appended last to both combos, so every index below the list
			// size maps to an endpoint.
			String newNumberItem = SwtUtils.removeMnemonic(Messages.new_number);
			numberCombo.add(newNumberItem);
			altNumberCombo.add(newNumberItem);
			altNumberComboUpdated();
		}
	}

	private void populateLocationCombo() {
		locationCombo.removeAll();
		for (Iterator iter = locationNames.iterator(); iter.hasNext();) {
			locationCombo.add((String) iter.next());
		}
	}

	private void displayPreferredNumbersPreferences() {
		endpointsInvalid = true;
		// The page switch is posted with asyncExec, so it runs after the current selection handler
		// has returned.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				PreferenceDialog pdialog = WorkbenchAdapter.getPreferencesDialog();
				if (pdialog != null) {
					((FilteredPreferenceDialog) pdialog)
							.setCurrentPageId("com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage"); //$NON-NLS-1$
				}
			}
		});
	}

	private void initPage() {
		// Rebuilt on each call, so refreshPage discards names freed or used earlier in this
		// session.
		locationNames = new TreeSet();

		int count = 1;
		for (String loc : LocationPlugin.getDefault().getLocationDisplayNames()) {
			if (loc == null || loc.trim().length() == 0) {
				// Blank names get numbered labels; for example, two blank entries bind
				// unnamed_location with "1" and then "2".
				loc = NLS.bind(Messages.unnamed_location, String.valueOf(count++));
			}
			locationNames.add(loc);
		}

		conditions = EndpointManager.getConditions();

		// Remove the previously used location names so that they won't
		// appear when users pick a location box. Otherwise, duplicate names
		// could exist.
		for (EndpointCondition cond : (List<EndpointCondition>) conditions) {
			// Removing names already used by a rule keeps two rules from sharing a location.
			locationNames.remove(cond.getLocationName());
		}
	}

	private boolean isNewNumberItem(String number) {
		// Compares against the "new number" text with its mnemonic removed, since that is how the
		// item was added to both combos.
		return SwtUtils.removeMnemonic(Messages.new_number).equals(number);
	}
}
