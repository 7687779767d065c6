/*
 * Provides the preference page for viewing, adding, removing and editing saved location profiles
 * and for choosing which one is current. init loads the profiles from LocProfileMgr into
 * knownLocations and makes sure the plugin's currentLocConfig object is one of them.
 * createContents then builds the profile table and the detail form below it. Selecting a row sets
 * currentSelectedLocation and refills the form; the table buttons change knownLocations and
 * currentLocConfig in memory. performOk, which the page's Apply button also reaches, builds a new
 * profile from the form, stores preferences and pushes the result to LocProfileMgr, the plugin
 * and, when a server is valid, a background update job.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTable;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Relies on the workbench calling init before createContents, because the table input and the
 * detail form both read knownLocations and the plugin's currentLocConfig.
 */
public class LocationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	public static final String PAGE_ID = "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences"; //$NON-NLS-1$

	/**
	 * Static, so a value set through the setter applies to every page built afterwards;
	 * createLowerForm reads it when deciding whether to add the call routing link.
	 */
	private static String callRoutingPreferencePageId = "com.ibm.collaboration.realtime.telephony.ui.preferences.SametimeCallRoutingPreferencePage"; //$NON-NLS-1$
		
	public static void setCallRoutingPreferencePageId(String callRoutingPreferencePageId) {
		LocationPreferencePage.callRoutingPreferencePageId = callRoutingPreferencePageId;
	}
	
	private static final String className = LocationPreferencePage.class.getName();
	public static final Logger logger = Logger.getLogger(className);
	
	/**
	 * Table columns in order: profile name, city/state/country, subnet, MAC address; redrawTable
	 * hides the last two by giving them zero width.
	 */
	private TableColumn col;
	private TableColumn col2; 
	private TableColumn col3;
	private TableColumn col4;
	/**
	 * Its input is an array snapshot of knownLocations, so every change to the list must be
	 * followed by setInput before the table shows it.
	 */
	protected TableViewer locationTableViewer;
	protected LocationViewSorter locationViewSorter;
	private static final int MARGIN = 4;
	/**
	 * Read from the "advancedView" preference in createContents, toggled by the advanced button,
	 * and written back in performOk.
	 */
	private boolean advancedView = false;
	private Button optInButton;
	private Button advancedButton;
	private Button deleteButton;
	private Button apply2CurrentButton;
	private Button setCurrentButton;
	private Text locationText;
	private Text cityText;
	private Text stateText;
	private Text postalCodeText;
	private Combo countryCombo;
	private Combo timezoneCombo;
	private Button manualModeCheckBox; 
	private Button showProfWindow;
	private Text prim_telText;
	private Text selectedLocation;
	/**
	 * The profile whose details fill the lower form; it can differ from the plugin's
	 * currentLocConfig, and the table buttons compare the two with equals.
	 */
	private LocProfileConfig currentSelectedLocation;
	/**
	 * Holds a field-by-field copy of the current profile, taken in init and again in performOk.
	 */
	private LocProfileConfig oldCurrentLocation;
	/**
	 * Replaced in init by the list from LocProfileMgr; elements are shared with the plugin, so
	 * editing a row object in place also edits the plugin's current profile when they are the same
	 * object.
	 */
	private ArrayList<LocProfileConfig> knownLocations = new ArrayList<LocProfileConfig>();
	/**
	 * Maps each timezone display string to its timezone ID; static and filled once by
	 * getTimezoneDisplayStrings, so every page instance shares it.
	 */
	private static HashMap<String, String> timezoneMap = null;
	/**
	 * The same display strings as timezoneMap's keys, kept sorted by the platform collator for the
	 * combo.
	 */
	private static TreeSet<String> timezoneDisplayStrings = null;
	/**
	 * Set in performOk when the user agrees to restart after a mode change; performApply then
	 * closes the dialog instead of refreshing the table.
	 */
	private boolean restart = false;
	
	
	/**
	 * Builds the page top to bottom: header, profile table with its four buttons, detail form,
	 * then the two mode checkboxes. All widgets are created first and placed afterwards by one
	 * chain of FormData attachments.
	 */
	@Override
	protected Control createContents(Composite parent) {
		advancedView = LocationPlugin.getDefault().getPrefAsBoolean("advancedView");
		Text label = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		label.setBackground(parent.getBackground());
		label.setText(Messages.pref_label);
		GridData labelLD = new GridData();
		labelLD.widthHint = 450;
		label.setLayoutData(labelLD);
		// The scrolled body lets the page scroll when the detail form is taller than the dialog.
		ScrolledPage sp = new ScrolledPage(parent);
		Composite composite = sp.getBody();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0; 
		layout.marginHeight = 0;
		composite.setLayout(layout);
		Composite container = new Composite(composite, SWT.NONE);
		container.setBackground(parent.getBackground());
		// Use one column with vertical spacing
		GridLayout topLayout = new GridLayout(1, false);
		topLayout.verticalSpacing = 15;
		container.setLayout(new FormLayout());
		GridData gd1 = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd1);		
		
		// Set up header
		Text titleHeader = new Text(container, SWT.WRAP | SWT.READ_ONLY);
		titleHeader.setBackground(container.getBackground());
		titleHeader.setText(Messages.LocationProfile);
		Label title = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		/* Table */
		// Sort by profile column
		locationViewSorter = new LocationViewSorter(1, SWT.DOWN);
		
		// Set up Location Profile table
		Table currentLocations = createTable(container);
		locationTableViewer = new TableViewer(currentLocations);
		locationTableViewer.setContentProvider(new LocationContentProvider());
		locationTableViewer.setLabelProvider(new LocationLabelProvider());
			
		// Get the locations and update the viewer
		locationTableViewer.setInput(knownLocations.toArray());
		// Set Table sorting
		locationTableViewer.setSorter(locationViewSorter);
				
		// Create Remove button
		deleteButton = new Button(container, SWT.PUSH);
		deleteButton.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.remove);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteSelected();
			}
		});
		
		//Create New button
		Button newButton = new Button(container, SWT.PUSH);
		newButton.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.newloc);
		// New and Set Current are shown only in manual mode; they stay in the FormData chain
		// either way, so their slots remain reserved.
		newButton.setVisible(LocationPlugin.getDefault().getManualMode());
		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e){
				addNewLocation();
			}
		});
		
		//Create Set Current button
		setCurrentButton = new Button(container, SWT.PUSH);
		setCurrentButton.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.setCurrent);
		setCurrentButton.setVisible(LocationPlugin.getDefault().getManualMode());
		setCurrentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Makes the selected row object itself the plugin's current profile;
				// updateCurrentLocation then resets the table and form to it.
				LocationPlugin.getDefault().currentLocConfig = currentSelectedLocation;
				updateCurrentLocation();
			}
		
		});
		
		
		//Create Apply Selected to Current button
		apply2CurrentButton = new Button(container, SWT.PUSH);
		apply2CurrentButton.setText(Messages.apply_selected_to);
		apply2CurrentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				applySelected2Current();
			}
		});		
		// Must be assigned before setSelection below, because setSelection fires the listener,
		// which calls equals on this field.
		currentSelectedLocation = LocationPlugin.getDefault().currentLocConfig;
		locationTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The current profile cannot be removed, copied onto itself or set current again,
				// so all three buttons are disabled while it is selected.
				boolean current;
				current = currentSelectedLocation.equals(LocationPlugin.getDefault().currentLocConfig);
				deleteButton.setEnabled(!current);
				apply2CurrentButton.setEnabled(!current);
				setCurrentButton.setEnabled(!current);
			}
		});
		// Starts with the current profile selected, which also sets the initial button states
		// through the listener above.
		StructuredSelection selection = new StructuredSelection(LocationPlugin.getDefault().currentLocConfig);
		locationTableViewer.setSelection(selection);
		
		
		
		/* Info for the currently selected location profile */
		Composite userInput = new Composite(container, SWT.NONE);		
		//Create the lower portion of the form
		
		createLowerForm(userInput);
		
		/* Check Location Button area */
		Label checkLocationsLabel = new Label(container, SWT.NONE);
		checkLocationsLabel.setText(Messages.pref_detect_localtion);
		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		// When manual mode is forced, neither checkbox is created; both fields stay null, and the
		// layout block, performOk and performDefaults check for that.
		if (LocationPlugin.getDefault().getPrefAsBoolean("forceManualMode")) {
			logger.fine("Force manual mode; hide the 2 checkboxes");
		} else {
			// Manual mode checkbox
			manualModeCheckBox = new Button(container, SWT.CHECK);
			manualModeCheckBox.setText(Messages.donotauto);
			manualModeCheckBox.setToolTipText(Messages.donotauto2);
			manualModeCheckBox.setVisible(LocationPlugin.getDefault().getPrefAsBoolean("manualModeVisible"));
			manualModeCheckBox.setEnabled(LocationPlugin.getDefault().isEditable("manualModeSelected"));
			manualModeCheckBox.addFocusListener(new FocusListener() {
	
				public void focusGained(FocusEvent e) {
					// Passes keyboard focus on to the accessible object so screen readers announce
					// the checkbox.
					manualModeCheckBox.getAccessible().setFocus(ACC.CHILDID_SELF);
				}
	
				public void focusLost(FocusEvent e) {						
				}			
			});
			manualModeCheckBox.addSelectionListener(new SelectionListener() {
	
				public void widgetDefaultSelected(SelectionEvent e) {					
				}
	
				// Checking manual mode forces the "do not show window" box on and locks it;
				// unchecking clears and unlocks it. Both happen only when that preference is
				// editable.
				public void widgetSelected(SelectionEvent e) {					
					if(manualModeCheckBox.getSelection()) {						
						if(LocationPlugin.getDefault().isEditable("showProfWindow")) {							
							showProfWindow.setSelection(true);
							showProfWindow.setEnabled(false);
						}											
					} else {
						if(LocationPlugin.getDefault().isEditable("showProfWindow")) {							
							showProfWindow.setSelection(false);
							showProfWindow.setEnabled(true);
						}
					
					}
				}			
			});					
			// SWT's setSelection does not fire the Selection event, so the initial state of
			// showProfWindow is set on its own below.
			manualModeCheckBox.setSelection(LocationPlugin.getDefault().getPrefAsBoolean("manualModeSelected"));
			
			// Show Window checkbox
			showProfWindow = new Button(container, SWT.CHECK);
			showProfWindow.setText(Messages.donotshow);
			showProfWindow.setToolTipText(Messages.BySelectingthis);
			// Disabled in manual mode; there it is also shown checked whatever the stored
			// preference says.
			showProfWindow.setEnabled(!LocationPlugin.getDefault().getManualMode() 
					&& LocationPlugin.getDefault().isEditable("showProfWindow"));
			showProfWindow.setSelection(LocationPlugin.getDefault().getManualMode() || LocationPlugin.getDefault().getPrefAsBoolean("showProfWindow"));			
		}	
		
		// FormData
		FormData data;
		data = new FormData();
		// Vertical chain: header, separator, table 10 px below, a row of buttons under the table
		// placed left to right, the detail form under the buttons, then the detection label, a
		// separator and the checkboxes.
		data.top = data.left = new FormAttachment(0, MARGIN);
		data.right = new FormAttachment(100, -MARGIN);
		titleHeader.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(titleHeader, MARGIN);
		data.left = new FormAttachment(0, MARGIN);
		data.right = new FormAttachment(100, -MARGIN);
		title.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(title, 10);
		data.left = new FormAttachment(0, MARGIN);
		data.right = new FormAttachment(100, -MARGIN);

		// With five or more profiles the table gets a fixed 80 px height and scrolls, instead of
		// pushing the form down; with four or fewer it takes its natural height.
		if (locationTableViewer.getTable().getItemCount() > 4) {
			data.height = 80;
		}
		
		locationTableViewer.getTable().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(locationTableViewer.getTable(), MARGIN);
		data.left = new FormAttachment(0, MARGIN);
		deleteButton.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(locationTableViewer.getTable(), MARGIN);
		data.left = new FormAttachment(deleteButton, MARGIN);		
		apply2CurrentButton.setLayoutData(data);		
		data = new FormData();
		data.top = new FormAttachment(locationTableViewer.getTable(), MARGIN);
		data.left = new FormAttachment(apply2CurrentButton, MARGIN);
		newButton.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(locationTableViewer.getTable(), MARGIN);
		data.left = new FormAttachment(newButton, MARGIN);
		setCurrentButton.setLayoutData(data);	

		data = new FormData();
		data.top = new FormAttachment(setCurrentButton, MARGIN);
		data.left = new FormAttachment(0, MARGIN);
		data.right = new FormAttachment(100, -MARGIN);
		userInput.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(userInput, MARGIN, SWT.BOTTOM);
		data.left = new FormAttachment(0, MARGIN);
		checkLocationsLabel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(checkLocationsLabel, MARGIN, SWT.BOTTOM);
		data.left = new FormAttachment(0, MARGIN);
		data.right = new FormAttachment(100, -MARGIN);
		separator.setLayoutData(data);
					
		// Both checkboxes exist or neither does, so a single check covers them.
		if(manualModeCheckBox != null && showProfWindow != null) {
			data = new FormData();
			data.top = new FormAttachment(separator, MARGIN, SWT.BOTTOM);
			// Indents the checkboxes by 1.5 × 4 = 6 px so they sit slightly inside the separator.
			data.left = new FormAttachment(0, (int) (MARGIN * 1.5));
			data.right = new FormAttachment(100, -MARGIN);
			manualModeCheckBox.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(manualModeCheckBox, MARGIN);
			data.left = new FormAttachment(0, (int) (MARGIN * 1.5));
			data.right = new FormAttachment(100, -MARGIN);
			showProfWindow.setLayoutData(data);
		}

		// Sizes the columns for the current advancedView before the page is first shown.
		redrawTable();
		
		// Repack the table on Mac Yosemite
		if (OSUtils.isMacYosemite()) {
			// Packing the table again makes it recompute its size on that OS version.
			locationTableViewer.getTable().pack();
		}
		
		
		return container;
	}
	
	/**
	 * Sets the label from advancedView; the button-bar grandparent is laid out again because the
	 * new text can change the button's width.
	 */
	protected void refreshAdvancedButton() {
		if(advancedView)
			advancedButton.setText(Messages.hide_advanced_view);
		else
			advancedButton.setText(Messages.show_advanced_view);
		advancedButton.redraw();
		//relayout the button area for the new text
		advancedButton.getParent().getParent().layout();
	}
	
	@Override
	protected void contributeButtons(Composite parent) {
		
		advancedButton = new Button(parent, SWT.PUSH);
		refreshAdvancedButton();		
		// Hidden when the administrator has locked the advancedView preference.
		advancedButton.setVisible(LocationPlugin.getDefault().isEditable("advancedView"));
		advancedButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {						
				// Only changes column widths; the new value is saved in performOk.
				advancedView = !advancedView;			
				redrawTable();
				refreshAdvancedButton();
			}			
		});	
		
		((GridLayout) parent.getLayout()).numColumns+=1;
		
		Button apply2All = new Button(parent, SWT.PUSH);
		apply2All.setText(JFaceResources.getString("apply")); //$NON-NLS-1$
		Dialog.applyDialogFont(apply2All);
		// Width is the larger of 61 dialog units converted to pixels and the button's own
		// preferred width, which keeps long localized labels from being clipped.
		int buttonWidth = 61;
		int widthHint = convertHorizontalDLUsToPixels(buttonWidth);
		Point minButtonSize = apply2All.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = Math.max(widthHint, minButtonSize.x);
		apply2All.setLayoutData(data);
		apply2All.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				performApply();
			}
		});
		
		((GridLayout) parent.getLayout()).numColumns+=1;
	}
	
	/**
	 * Resets the form to the plugin's current profile. The input array is rebuilt because the
	 * viewer holds an old snapshot, and the current row is selected again. Called after every
	 * table button action.
	 */
	private void updateCurrentLocation() {
		currentSelectedLocation = LocationPlugin.getDefault().currentLocConfig;
		locationTableViewer.setInput(knownLocations.toArray());
		locationTableViewer.setSelection(new StructuredSelection(currentSelectedLocation));		
		redrawTable();
		updateLowerForm(currentSelectedLocation);		
	}
	
	/**
	 * ArrayList.remove drops the first element equal to the selection; the change reaches storage
	 * only when performOk passes the list to LocProfileMgr.
	 */
	private void deleteSelected() {
		knownLocations.remove(currentSelectedLocation);
		updateCurrentLocation();	
	}
			
	/**
	 * Copies the selected profile's fields into the plugin's current profile object in place, so
	 * the current row in knownLocations shows the new values without being replaced.
	 */
	private void applySelected2Current() {
		//Do nothing if current is selected since you cannot change current
		if(currentSelectedLocation.equals(LocationPlugin.getDefault().currentLocConfig))
			return;
		// The return value is stored because copyLocProfileLocation creates a new object when the
		// target is null.
		LocationPlugin.getDefault().currentLocConfig = 
			copyLocProfileLocation(currentSelectedLocation, LocationPlugin.getDefault().currentLocConfig);
		updateCurrentLocation();
		locationTableViewer.getTable().setFocus();
	}
	
	/**
	 * Copies city, country, both timezone fields, postal code, phone, share flag and state from
	 * one profile to another. Subnet, MAC and profile name are never copied. A null source returns
	 * the target unchanged, which may be null; a null target is replaced by a new profile.
	 */
	private LocProfileConfig copyLocProfileLocation(LocProfileConfig from, LocProfileConfig to) {
		if(from == null)
			return to;
		if(to == null)
			to = new LocProfileConfig();
		to.setCity(from.getCity());
		to.setCountry(from.getCountry());
		to.setTimezone(from.getTimezone());
		to.setActualTimezone(from.getActualTimezone());
		to.setPostal_code(from.getPostal_code());
		to.setPrim_tel(from.getPrim_tel());
		to.setShare_loc(from.isShare_loc());
		to.setState(from.getState());
		//In manual mode the personal location is not copied
		if(!LocationPlugin.getDefault().getManualMode())
			to.setPersonal_loc(from.getPersonal_loc());
		return to;
	}
	
	
	/**
	 * The new profile becomes the plugin's current profile at once, before OK is pressed; its name
	 * is unique among knownLocations and sharing is on by default.
	 */
	private void addNewLocation() { 
		currentSelectedLocation = new LocProfileConfig();
		currentSelectedLocation.setPersonal_loc(getNewLocationName());
		currentSelectedLocation.setShare_loc(true);
		knownLocations.add(currentSelectedLocation);
		LocationPlugin.getDefault().currentLocConfig = currentSelectedLocation;
		deleteButton.setEnabled(false);		
		updateCurrentLocation();	
	}
	
	/*
	 * Get a new name for a new location.  
	 * Scan the knownLocations, to ensure the name is unique 
	 * @return the new location name
	 */
	private String getNewLocationName() {
		LocProfileConfig testLoc;		
		int counter = 1;
		String name = ""; //$NON-NLS-1$		
		do {			
			name = Messages.bind(Messages.newLocation, counter);
			testLoc = new LocProfileConfig();
			testLoc.setPersonal_loc(name);
			counter++;			
		} while(isKnownLocation(testLoc));
		return name;		
	}
	
	/*
	 * Check KnownLocations for a location match.
	 * @param the location to compare to the known locations
	 * @return true if there is a duplicate location identified, false otherwise
	 */
	private boolean isKnownLocation(LocProfileConfig newLocation) {
		for(LocProfileConfig loc : knownLocations)
			if(loc.equals(newLocation))
				return true;		
		return false;
	}
	
	/**
	 * The first two columns are always fitted to their content. The subnet and MAC columns are
	 * fitted only in advanced view and otherwise collapsed to width 0.
	 */
	private void redrawTable() {
		col.pack();
		col2.pack();			
		if(advancedView) {
			col3.pack();
			col4.pack();
		}
		else {
			col3.setWidth(0);
			col4.setWidth(0);
		}
		locationTableViewer.getTable().redraw();
	}
	
	
	/**
	 * 
	 * @param userInput The parent composite.
	 */
	protected void createLowerForm(Composite userInput) {
		//Set description for location name text field
		userInput.setLayout(new GridLayout(4, false));	
		// Top half - User configurable
		selectedLocation = new Text(userInput, SWT.READ_ONLY);
		// getPersonal_loc must not be null here since length() is called on it; an empty name
		// shows the current-location prefix instead.
		if(LocationPlugin.getDefault().currentLocConfig.getPersonal_loc().length() > 0)
			selectedLocation.setText(Messages.bind(Messages.settings_for_selected_location, LocationPlugin.getDefault().currentLocConfig.getPersonal_loc()));
		else
			selectedLocation.setText(Messages.CURRENT_LOC_PREFIX + " " + Messages.LocationAwarenessPlugIn_197); //$NON-NLS-1$
		selectedLocation.setBackground(userInput.getBackground());
		GridData selectedLD = new GridData(GridData.FILL_HORIZONTAL);
		selectedLD.horizontalSpan = 4;
		selectedLD.verticalIndent = 10;
		selectedLocation.setLayoutData(selectedLD);			
		Label line = new Label(userInput, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData lineLD = new GridData(GridData.FILL_HORIZONTAL);
		lineLD.horizontalSpan = 4;
		line.setLayoutData(lineLD);		
		Text optInMsg = new Text(userInput, SWT.WRAP | SWT.READ_ONLY);
		optInMsg.setBackground(userInput.getBackground());
		// The text about network detection is left empty in manual mode, where detection does not
		// apply.
		if(LocationPlugin.getDefault().getManualMode())
			optInMsg.setText(""); //$NON-NLS-1$
		else
			optInMsg.setText(Messages.sametime_can_detect_your_network);
		GridData optInMsgLD = new GridData(GridData.FILL_HORIZONTAL);
		optInMsgLD.horizontalSpan = 4;
		optInMsg.setLayoutData(optInMsgLD);		
		optInButton = new Button(userInput, SWT.CHECK);
		optInButton.setText(Messages.LocationAwarenessPlugIn_27);
		optInButton.setToolTipText(Messages.LocationAwarenessPlugIn_28);	
		optInButton.setEnabled(LocationPlugin.getDefault().isEditable("optIn"));
		// Reads currentSelectedLocation, which createContents sets before calling this method.
		optInButton.setSelection(LocationPlugin.getDefault().isLocationShared(currentSelectedLocation));
		GridData optInLD = new GridData(GridData.FILL_HORIZONTAL);
		optInLD.horizontalSpan = 4;
		optInButton.setLayoutData(optInLD);
		Text optInStatement = new Text(userInput, SWT.WRAP | SWT.READ_ONLY);
		optInStatement.setBackground(userInput.getBackground());
		optInStatement.setText(Messages.LocationAwarenessPlugIn_29);
		GridData optInStatementLD = new GridData(GridData.FILL_HORIZONTAL);
		optInStatementLD.horizontalSpan = 4;
		optInStatement.setLayoutData(optInStatementLD);
		//Format location text
		Label lblLocationText = new Label(userInput, SWT.NONE);
		lblLocationText.setText(Messages.LocationAwarenessPlugIn_30);
		GridData locationLD = new GridData(GridData.FILL_HORIZONTAL);
		locationLD.horizontalSpan = 1;
		lblLocationText.setLayoutData(locationLD);
		locationText = new Text(userInput, SWT.BORDER);
		locationLD = new GridData(GridData.FILL_HORIZONTAL);
		locationLD.horizontalSpan = 3;
		locationText.setLayoutData(locationLD);
		locationText.setToolTipText(Messages.Personal_location_Text_Tooltip);
		// Uses the profile's own name first, then the plugin's currentPersonalLocation. The latter
		// is skipped when it equals one of the listed status messages or "query failing", leaving
		// the field empty.
		String userLocation = ""; //$NON-NLS-1$
		if(LocationPlugin.getDefault().currentLocConfig.getPersonal_loc() != null 
				&& LocationPlugin.getDefault().currentLocConfig.getPersonal_loc() != "") //$NON-NLS-1$				
			userLocation = LocationPlugin.getDefault().currentLocConfig.getPersonal_loc();
		else if(LocationPlugin.getDefault().currentPersonalLocation != null
				&& LocationPlugin.getDefault().currentPersonalLocation != ""//$NON-NLS-1$
				&& !LocationPlugin.getDefault().currentPersonalLocation.equals(Messages.LocationAwarenessPlugIn_197) //$NON-NLS-1$
				&& !LocationPlugin.getDefault().currentPersonalLocation.equals(Messages.LocationAwarenessPlugIn_198) //$NON-NLS-1$
				&& !LocationPlugin.getDefault().currentPersonalLocation.equals(Messages.LocationAwarenessPlugIn_199) //$NON-NLS-1$
				&& !LocationPlugin.getDefault().currentPersonalLocation.equals("query failing")) //$NON-NLS-1$
			userLocation = LocationPlugin.getDefault().currentPersonalLocation;
		locationText.setText(userLocation);
		
		//Format city text
		Label lblCity = new Label(userInput, SWT.NONE);
		lblCity.setText(Messages.City);
		GridData cityLD = new GridData(GridData.FILL_HORIZONTAL);
		cityLD.horizontalSpan = 1;
		lblCity.setLayoutData(cityLD);			
		cityText = new Text(userInput, SWT.BORDER);
		cityLD = new GridData(GridData.FILL_HORIZONTAL);
		cityLD.horizontalSpan = 1;
		cityText.setLayoutData(cityLD);
		// SWT rejects a null string in setText, so the profile's city and state must be non-null.
		cityText.setText(LocationPlugin.getDefault().currentLocConfig.getCity());
		cityText.setToolTipText(Messages.City_Text_Tooltip);
		
		//Format region/state text
		Label lblState = new Label(userInput, SWT.NONE);
		lblState.setText(Messages.State);
		GridData stateLD = new GridData(GridData.FILL_HORIZONTAL);
		stateLD.horizontalSpan = 1;
		lblState.setLayoutData(stateLD);			
		stateText = new Text(userInput, SWT.BORDER);
		stateLD = new GridData(GridData.FILL_HORIZONTAL);
		stateLD.horizontalSpan = 1;
		stateText.setText(LocationPlugin.getDefault().currentLocConfig.getState());
		stateText.setToolTipText(Messages.State_Text_Tooltip);
		stateText.setLayoutData(stateLD);
				
		//Format postal code text
		Label lblPostalCode = new Label(userInput, SWT.NONE);
		lblPostalCode.setText(Messages.LocationAwarenessPlugIn_39);
		GridData postalCodeLD = new GridData(GridData.FILL_HORIZONTAL);
		postalCodeLD.horizontalSpan = 1;
		lblPostalCode.setLayoutData(postalCodeLD);			
		postalCodeText = new Text(userInput, SWT.BORDER);
		postalCodeLD = new GridData(GridData.FILL_HORIZONTAL);
		postalCodeLD.horizontalSpan = 3;
		postalCodeText.setLayoutData(postalCodeLD);
		String postalCode = ""; //$NON-NLS-1$
		if(LocationPlugin.getDefault().currentLocConfig.getPostal_code() != null 
				&& LocationPlugin.getDefault().currentLocConfig.getPostal_code() != "") { //$NON-NLS-1$
			postalCode = LocationPlugin.getDefault().currentLocConfig.getPostal_code();
			logger.log(Level.INFO, "Using EclipsePlugin.getDefault().currentLocConfig.getPostal_code()");
		}
		postalCodeText.setText(postalCode); 
		postalCodeText.setToolTipText(Messages.Postal_code_Text_Tooltip);
		
		//Format country code combo box
		Label lblCountry = new Label(userInput, SWT.NONE);
		lblCountry.setText(Messages.Country);
		GridData countryLD = new GridData(GridData.FILL_HORIZONTAL);
		countryLD.horizontalSpan = 1;
		lblCountry.setLayoutData(countryLD);
		// Side effect on plugin state: an empty current country code becomes the last known code,
		// or "US" when none is known.
		if(LocationPlugin.getDefault().currentCountryCode == null || LocationPlugin.getDefault().currentCountryCode.length() == 0) {
			if(LocationPlugin.getDefault().lastKnownCountryCode != null)
				LocationPlugin.getDefault().currentCountryCode = LocationPlugin.getDefault().lastKnownCountryCode;
			else
				LocationPlugin.getDefault().currentCountryCode = "US";			 //$NON-NLS-1$
		}
		countryCombo = new Combo(userInput, SWT.READ_ONLY | SWT.DROP_DOWN);
		// 4 is the grid's column count, so the combo spans the 3 columns after its label.
		updateCountryCombo(4);		
		
		//Format timezone country code combo box
		Label lblTimezone = new Label(userInput, SWT.NONE);
		lblTimezone.setText(Messages.Timezone);
		GridData comboLD = new GridData(GridData.FILL_HORIZONTAL);
		comboLD.horizontalSpan = 1;
		lblTimezone.setLayoutData(comboLD);
		timezoneCombo = new Combo(userInput, SWT.READ_ONLY | SWT.DROP_DOWN);
		comboLD = new GridData(GridData.FILL_HORIZONTAL);
		comboLD.horizontalSpan = 3;
		timezoneCombo.setLayoutData(comboLD);
		timezoneCombo.setToolTipText(Messages.Timezone_Combo_Tooltip);
		// Puts a single entry in the combo so a value shows at once; updateTimezoneCombo later
		// replaces it with the full list.
		setTimeZoneComboText(true);
		
		updateTimezoneCombo();
		//Format primary telephone number text
		Label prim_tel = new Label(userInput, SWT.NONE);
		prim_tel.setText(Messages.Primary_phone_number);
		GridData prim_telLD = new GridData(GridData.FILL_HORIZONTAL);
		prim_telLD.horizontalSpan = 1;
		prim_tel.setLayoutData(prim_telLD);
		
		prim_telText = new Text(userInput, SWT.BORDER);
		prim_telLD = new GridData(GridData.FILL_HORIZONTAL);
		prim_telLD.horizontalSpan = 3;
		// Phone number order: the profile's value if non-null, even when empty; otherwise the
		// "Telephone" attribute of the local person's directory entry if non-empty; otherwise
		// empty.
		String directoryPrimaryPhone = null;
		Person localPerson = PeopleUtil.getLocalPerson(CommunityUtil.getDefaultCommunity());
		if (localPerson != null) {
			DirectoryInfo info = localPerson.getDirectoryInfo();
			if (info != null) {
				directoryPrimaryPhone = (String) info.get("Telephone");
			}
		}
		if (LocationPlugin.getDefault().currentLocConfig.getPrim_tel() != null) {
			prim_telText.setText(LocationPlugin.getDefault().currentLocConfig.getPrim_tel());
		} else {
			if (directoryPrimaryPhone != null && directoryPrimaryPhone.length() > 0) {
				prim_telText.setText(directoryPrimaryPhone);
			} else {
				prim_telText.setText(""); //$NON-NLS-1$
			}
		}
		
		prim_telText.setToolTipText(Messages.Primary_phone_number_Text_Tooltip);
		prim_telText.setLayoutData(prim_telLD);
		// When SUT is enabled the phone row is hidden, and below it gets no default-selection
		// listener.
		if (PlatformUtil.isSutEnabled()) {
			prim_tel.setVisible(false);
			prim_telText.setVisible(false);
		}
		
		//Format secondary telephone number text
		Label second_tel = new Label(userInput, SWT.NONE);
		second_tel.setText(Messages.Secondary_phone_number);
		GridData second_telLD = new GridData(GridData.FILL_HORIZONTAL);
		second_telLD.horizontalSpan = 3;
		second_tel.setLayoutData(second_telLD);	
		// The secondary phone label is created but never shown.
		second_tel.setVisible(false);
		// Provide a link to the Call Routing preference page
		if (WorkbenchAdapter.getInstance().getPreferenceNode(callRoutingPreferencePageId) != null &&  
				WorkbenchAdapter.getInstance().isPreferencePageFiltered(callRoutingPreferencePageId) == false) {
			Link pageLink = new Link(userInput, SWT.WRAP);
			pageLink.setLayoutData(new GridData());
			pageLink.setText(Messages.link_routing_calls);
			pageLink.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getValue(AccessibleControlEvent e) {
					// Strips the anchor tags so assistive tools read plain text rather than
					// markup.
					e.result = Messages.link_routing_calls.replaceAll("<a>", "").replaceAll("</a>", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_LINK;
				}
			});
			pageLink.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.link_routing_calls.replaceAll("<a>", "").replaceAll("</a>", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			});
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 4;
			pageLink.setLayoutData(gridData);
			pageLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Switch the dialog to the call routing page via reflection
					IPreferencePageContainer c = getContainer();
					if (c instanceof PreferenceDialog) {
						Class clazz = c.getClass();
						try {
							Method method = clazz.getMethod("setCurrentPageId", String.class); //$NON-NLS-1$
							if (method != null) {
								method.invoke(c, callRoutingPreferencePageId);
							}
						} catch (Throwable t) {
							// do nothing here
						}
					}
				}
			});
			//keep the Return key from traversing out of the link
			pageLink.addTraverseListener(new TraverseListener() {
				// With doit false the Return key stays with the link, so the dialog's default
				// button is not pressed.
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == SWT.TRAVERSE_RETURN) {
						e.detail = SWT.TRAVERSE_NONE;
						e.doit = false;
					}
				}
			});
		}

		// Provide key listeners
		KeyAdapter keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			    if (e.character == '\n' || e.character == '\r') {
					performOk();
			    }
			}
		};
		SelectionAdapter selectionListener = new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				performOk();
			}
		};
		optInButton.addKeyListener(keyListener);
		locationText.addSelectionListener(selectionListener);
		postalCodeText.addSelectionListener(selectionListener);
		countryCombo.addSelectionListener(selectionListener);
		cityText.addSelectionListener(selectionListener);
		stateText.addSelectionListener(selectionListener);
		if(!PlatformUtil.isSutEnabled()) {
			prim_telText.addSelectionListener(selectionListener);
		}
		timezoneCombo.addSelectionListener(selectionListener);		
		userInput.pack();
		
	}
	
	/*
	 * Fill the combo with all ISO countries in the background, then
	 * see if there is a Country code selected and set the combo to it.
	 */
	private void updateCountryCombo(final int maxHorizontalSpan) {
		countryCombo.setText("");
		new UIJob("update country combo") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				String countries[] = Locale.getISOCountries();

				Arrays.sort(countries);

				String selected = null;
				
				// A country is preselected only when the profile has a name: its stored country,
				// or the JVM's user.country property if it has none.
				if(LocationPlugin.getDefault().currentLocConfig.getProfile_name() != null) {				
					if(LocationPlugin.getDefault().currentLocConfig.getCountry() != null && LocationPlugin.getDefault().currentLocConfig.getCountry().length() > 0) {
						selected = LocationPlugin.getDefault().currentLocConfig.getCountry();					
					} else {
						selected = System.getProperty("user.country");
					}				
				}

				for (int i = 0; i < countries.length; i++) {
					// Entries read like "DE - Germany". ICU names the country in the default
					// locale; if ICU returns the bare code, the JDK's English name is used
					// instead.
					String countryName = ULocale.getDisplayCountry("en_" + countries[i], ULocale.getDefault()); //$NON-NLS-1$
					/* ULocale.getDisplayCountry() may return the country code instead of the English
					   name; fall back to the JDK locale name in that case */
					if(countries[i].equals(countryName)){
						countryName = new Locale("en", countries[i]).getDisplayCountry(new Locale("en_US")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					String entry = new StringBuilder(countries[i]).append(" - ").append(countryName).toString(); //$NON-NLS-1$
					// The job runs later on the UI thread, by which time the page may have been
					// closed and the combo disposed.
					if (countryCombo != null && !countryCombo.isDisposed()) {
						countryCombo.add(entry);
						// Index i is valid because the combo starts empty and entries are added in
						// the same sorted order.
						if (selected != null && selected.equals(countries[i])) {
							countryCombo.select(i);
						}
					}
				}

				return Status.OK_STATUS;
				}
		}.schedule();
		
		GridData cGridData = new GridData(GridData.FILL_HORIZONTAL);
		// With maxHorizontalSpan 4 the combo spans 3 columns.
		cGridData.horizontalSpan = maxHorizontalSpan - 1;
		countryCombo.setLayoutData(cGridData);
		
		String countryCodeString = ""; //$NON-NLS-1$
		// Initial text: the profile's country code, else the network-detected code when the
		// location may be shared; the tooltip differs between the detected and the unknown case.
		if (LocationPlugin.getDefault().currentLocConfig.getCountry() != null && LocationPlugin.getDefault().currentLocConfig.getCountry() != "")
			countryCodeString = LocationPlugin.getDefault().currentLocConfig.getCountry();
		else if (LocationPlugin.getDefault().shareableNetworkLocation) {
			countryCodeString = LocationPlugin.getDefault().currentCountryCode;
			countryCombo.setToolTipText(Messages.Country_Text_Tooltip);
		} else {
			countryCombo.setToolTipText(Messages.LocationAwarenessPlugIn_49);
		}
		countryCombo.setText(countryCodeString);		
	}
	
	/**
	 * Picks the timezone text in this order: the profile's actual timezone ID, formatted; else its
	 * stored display string if timezoneMap knows it, directly or in the alternate form; else the
	 * JVM default zone. Pass true only while the combo is still empty, so the value is also added
	 * as an item.
	 */
	private void setTimeZoneComboText(final boolean addToCombo) {
		
		String tzString = "";
		
		if(LocationPlugin.getDefault().currentLocConfig.getProfile_name() != null &&  
				LocationPlugin.getDefault().currentLocConfig.getActualTimezone() != null &&
				LocationPlugin.getDefault().currentLocConfig.getActualTimezone() != "") {
			
						
			tzString = getFormattedTimezoneString(LocationPlugin.getDefault().currentLocConfig.getActualTimezone());
			
		} else if(LocationPlugin.getDefault().currentLocConfig.getProfile_name() != null && 
				LocationPlugin.getDefault().currentLocConfig.getTimezone() != null &&
				LocationPlugin.getDefault().currentLocConfig.getTimezone() != "") {
			
			// timezoneMap is built lazily; getTimezoneDisplayStrings fills it before the lookup
			// below.
			if(timezoneMap == null) {
				getTimezoneDisplayStrings();
			}
			
			tzString = timezoneMap.get(LocationPlugin.getDefault().currentLocConfig.getTimezone()) == null
					? "" : LocationPlugin.getDefault().currentLocConfig.getTimezone(); //$NON-NLS-1$
			
			if(tzString == "") //$NON-NLS-1$
			{
				// Stored display strings may differ only by the word "Time"; if the alternate form
				// is also unknown, the combo text is empty.
				tzString = convertToAlternateTimeZoneString(LocationPlugin.getDefault().currentLocConfig.getTimezone());
				
				if(tzString == null || timezoneMap.get(tzString) == null)
					tzString = ""; //$NON-NLS-1$
			}
		} else {
			
			tzString = getFormattedTimezoneString(TimeZone.getDefault().getID());
			
		} 
		
		if(addToCombo) {
			timezoneCombo.add(tzString);
		}
		timezoneCombo.setText(tzString);
	}
	
	/**
	 * @see IPreferencePage#performApply()
	 */
	protected void performApply() {
		super.performApply();
		if(restart) {
			if (getContainer() instanceof PreferenceDialog) {
				((PreferenceDialog) getContainer()).close();
			}
		} else {
			locationTableViewer.setInput(knownLocations.toArray());
			locationTableViewer.setSelection(new StructuredSelection(currentSelectedLocation));
			redrawTable();
		}		
	}
	
	/**
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		String METHOD_NAME = "performOk"; //$NON-NLS-1$
		logger.entering(className, METHOD_NAME);
		try {
			//Don't save a location with an empty name
			if(locationText.getText().trim().equals("")) {
				return true;
			}
			
			LocationPlugin.getDefault().setLocationNamed(true);
			
			LocProfileMgr.getDefault().setAllProfileConfigs(knownLocations);		
			oldCurrentLocation = copyLocProfileLocation(LocationPlugin.getDefault().currentLocConfig, oldCurrentLocation);
			// Records the old preference values before the checkboxes overwrite them; they are
			// compared at the end to detect a mode change.
			boolean tmpManualMode = LocationPlugin.getDefault().getPrefAsBoolean("manualModeVisible");
			boolean tmpManualSelected = LocationPlugin.getDefault().getPrefAsBoolean("manualModeSelected");
			if(manualModeCheckBox != null) { 
				LocationPlugin.getDefault().storePref("manualModeSelected", manualModeCheckBox.getSelection());
			}
			if(showProfWindow != null) {
				LocationPlugin.getDefault().storePref("showProfWindow", showProfWindow.getSelection());
			}
			LocationPlugin.getDefault().storePref("advancedView", advancedView);
			LocationPlugin.getDefault().storePref("locationSaved", true);
			//Set optIn status
							
			LocationPlugin.getDefault().optIn(optInButton.getSelection());
			
			LocationPlugin.getDefault().setProperty("manualModeLastLocation",currentSelectedLocation.getPersonal_loc()); //$NON-NLS-1$				
							
							
			LocationPlugin.getDefault().saveConfig();					
			// Built fresh from the form rather than editing the selected object, so rows elsewhere
			// keep their old values until replaced below.
			LocProfileConfig newCountryLocation = new LocProfileConfig();						
			
			newCountryLocation.setPersonal_loc(locationText.getText());						
			newCountryLocation.setPrim_tel(prim_telText.getText());
			newCountryLocation.setTimezone(timezoneCombo.getText());
			// Turns the shown display string back into a timezone ID; a string not in timezoneMap
			// yields null.
			newCountryLocation.setActualTimezone(timezoneMap.get(timezoneCombo.getText()));
			newCountryLocation.setCity(cityText.getText());
			newCountryLocation.setState(stateText.getText());
			newCountryLocation.setPostal_code(postalCodeText.getText());
			// Combo entries start with the two-letter code, so "DE - Germany" gives "DE"; text
			// shorter than 2 characters leaves the country unset.
			if (countryCombo.getText().length() >= 2) {
				newCountryLocation.setCountry(countryCombo.getText().substring(0, 2));
			}
			newCountryLocation.setShare_loc(optInButton.getSelection());
			String tempsubnetid = "";
			String tempmac = "";
			// The network address comes from the selected row, or from the plugin's current
			// network location when no row is selected.
			if(currentSelectedLocation == null)
			{
				tempsubnetid = LocationPlugin.getDefault().currentNetLoc.getSubnetID();
				tempmac = LocationPlugin.getDefault().currentNetLoc.getMacAddr();
			}
			else
			{
				tempsubnetid = currentSelectedLocation.getSubnet();
				tempmac = currentSelectedLocation.getMacAddr();
			}
			newCountryLocation.setNetAddr(tempsubnetid, tempmac);
			
			//If the location is current, update only it.
			if(LocationPlugin.getDefault().currentLocConfig.equals(currentSelectedLocation) || !knownLocations.contains(LocationPlugin.getDefault().currentLocConfig)) {
				if (LocationPlugin.getDefault().getManualMode())
				{
					LocProfileMgr.getDefault().updateManualProfileConfig(newCountryLocation, currentSelectedLocation);
				}
				else
				{
					LocProfileMgr.getDefault().updateProfileConfig(newCountryLocation);
				}
				
				LocationPlugin.getDefault().currentLocConfig = newCountryLocation;
											
				LocationPlugin.getDefault().currentLocation = newCountryLocation.getPersonal_loc();
				 // Without a valid server, only a local location-change event is sent; otherwise
				 // the server update runs in a background job.
				 if (!LocationPlugin.getDefault().laServerValid) {
					logger.fine("LocationAwareness:"+LocationPlugin.getDefault().laServerValid); //$NON-NLS-1$
					LocationPlugin.getDefault().sendLocationChangeMessageEvent(newCountryLocation, false);
				} 
				else {				
					if(LocationPlugin.isEnabled()) {
						// A final local is needed because the anonymous Job reads it after this
						// method returns.
						final LocProfileConfig newCountryLocationCopy = newCountryLocation;
						new Job("updateLocation") { //$NON-NLS-1$
							
							protected IStatus run(IProgressMonitor monitor) {
								LocationPlugin.logger.finest("LocationAwaressPlugin: updateLocation");
								
								UpdateLocationRequest updateLocationReq = new UpdateLocationRequest(
										newCountryLocationCopy.getCountry(),
										LocationPlugin.getDefault().currentNetLoc,
										newCountryLocationCopy.getPersonal_loc(),
										newCountryLocationCopy.getPostal_code(),
										newCountryLocationCopy.getCity(),
										newCountryLocationCopy.getState(),
										newCountryLocationCopy.getTimezone(),
										false,
										CommunityUtil.getDefaultCommunity().getUserId(),
										"");
							
								// Records the country code, postal code and name sent in this
								// request as last-known values and as plugin properties, before
								// queuing the request on the submit job if one exists.
								LocationPlugin.getDefault().lastKnownCountryCode = updateLocationReq.getCountryCode();
								LocationPlugin.getDefault().setProperty("lastKnownCountryCode", LocationPlugin.getDefault().lastKnownCountryCode);
								LocationPlugin.getDefault().lastKnownPostalCode = updateLocationReq.getPostalCode();
								LocationPlugin.getDefault().setProperty("lastKnownPostalCode", LocationPlugin.getDefault().lastKnownPostalCode);
								LocationPlugin.getDefault().lastKnownPersonalLocation = updateLocationReq.getPersonalLocation();
								LocationPlugin.getDefault().setProperty("lastKnownPersonalLocation", LocationPlugin.getDefault().lastKnownPersonalLocation);
								LocationPlugin.SubmitLocationJob wcpJob = LocationPlugin.getDefault().submitLocationJob;
								if (wcpJob != null) {
									wcpJob.enque(updateLocationReq);
								}
								return Status.OK_STATUS;
								
							}						
						}.schedule();	
					
					}
					logger.info(Messages.LocationAwarenessPlugIn_208 + newCountryLocation.getCity() + ", " + newCountryLocation.getState() + ", " + newCountryLocation.getCountry() + Messages.LocationAwarenessPlugIn_209 + LocationPlugin.getDefault().currentTNL.toString() + ")" ); //$NON-NLS-1$ 
					LocationPlugin.getDefault().currentLocConfig = newCountryLocation;								
					LocationPlugin.getDefault().matchfound = true;
										
					LocationPlugin.getDefault().sendLocationChangeMessageEvent(LocationPlugin.getDefault().currentLocConfig, LocationPlugin.getDefault().locationUnknown);
				}
				
				
			} else {
				
				knownLocations.set(knownLocations.indexOf(currentSelectedLocation), newCountryLocation);
				
			}
			
			
			// The new object becomes the selection, so performApply reselects it after reloading
			// the table.
			currentSelectedLocation = newCountryLocation;
			LocationPlugin.getDefault().updateAllCommunities();
			savePreferenceValues();
			//Show a message when the location management mode changed.
 			if((manualModeCheckBox != null) && (tmpManualMode == true) && (tmpManualSelected != manualModeCheckBox.getSelection())) {
 				Shell shell = Display.getCurrent().getActiveShell();
 				if (PlatformUtil.isStandalone()) {
 					// In the standalone client a Yes schedules a workbench restart 250 ms later as
 					// a system job, and sets restart so performApply closes the dialog; otherwise
 					// the user is told the change takes effect after a restart.
 					restart = MessageDialog.openQuestion(shell, Messages.locationModeChange_title, Messages.locationModeChangeNeedRestart);
 					if(restart) {
	 					final UIJob uiJob = new UIJob("Location Restart Job") { //$NON-NLS-1$
	 						public IStatus runInUIThread(IProgressMonitor monitor) {
	 							PlatformUI.getWorkbench().restart();
	 							return Status.OK_STATUS;
	 						}
	 					};
	 					uiJob.setPriority(Job.INTERACTIVE);
	 					uiJob.setSystem(true);
	 					uiJob.schedule(250L);
 					}
 				} else {
 					MessageDialog.openInformation(shell, 
 							Messages.locationModeChange_title, UiPlugin.getDefault()
 							.getSharedString("com.ibm.collaboration.realtime.chat.logging.prefs_msg_some_only_after_restart")); //$NON-NLS-1$
 				}
 			}
		} catch (NullPointerException ex) {
			if(logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, ex.getMessage() + "\n" + ex.getStackTrace()); //$NON-NLS-1$
			}	
		} 
		
		logger.exiting(className, METHOD_NAME);
		return super.performOk();
	}
	
	
	/**
	 * Removes the standard Defaults/Apply buttons because contributeButtons adds its own Apply.
	 * When a stored profile equals the plugin's current one, that stored object becomes
	 * currentLocConfig, so the current row and the plugin share one instance. Otherwise the
	 * current profile is added to the list.
	 */
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
		/* Initialize input data */
		boolean currentLocPresent = false;
		knownLocations = LocProfileMgr.getDefault().getAllProfileConfigs();
		for (LocProfileConfig stored : knownLocations) {
			if (stored.equals(LocationPlugin.getDefault().currentLocConfig)) {
				LocationPlugin.getDefault().currentLocConfig = stored;
				currentLocPresent = true;
			} else if (logger.isLoggable(Level.FINE)) {
				// Log stored profiles that share the current location's name
				if (stored.getPersonal_loc().equals(LocationPlugin.getDefault().currentLocConfig.getPersonal_loc())) 
				{
					logger.log(Level.FINE, "Duplicate location names: " + stored.getPersonal_loc());
					try {
						logger.log(Level.FINE, "From store: " + stored.getSubnet() + ", " + stored.getMacAddr());
						logger.log(Level.FINE, "Current: " + LocationPlugin.getDefault().currentLocConfig.getSubnet() + ", " + LocationPlugin.getDefault().currentLocConfig.getMacAddr());
					} catch (Exception e) {
						logger.log(Level.INFO, "Exception loggin duplicate profiles", e);
					}		    				
				}
			}
		}
		if (!currentLocPresent) {
			knownLocations.add(LocationPlugin.getDefault().currentLocConfig);			
		}
		oldCurrentLocation = copyLocProfileLocation(LocationPlugin.getDefault().currentLocConfig, oldCurrentLocation); 

	}


	protected void savePreferenceValues() {
		LocProfileMgr.getDefault().saveConfig();
	}
	
	/**
	 * Cancel does not undo in-memory edits one by one. With manual mode selected and visible, the
	 * manual locations are initialized again; otherwise the plugin marks the location as unmatched
	 * and unknown.
	 */
	public boolean performCancel() {
		final String METHOD_NAME = "performCancel";
		logger.entering(className, METHOD_NAME);
		
		if(LocationPlugin.getDefault().getPreferenceStore().getBoolean("manualModeSelected") && 
				LocationPlugin.getDefault().getPreferenceStore().getBoolean("manualModeVisible")) {
			LocationPlugin.getDefault().manualLocationsInit();			
		}
		else
		{
			LocationPlugin.getDefault().matchfound = false;			
			LocationPlugin.getDefault().locationUnknown = true;
		}
		logger.exiting(className, METHOD_NAME);
		return super.performCancel();	
	}

	/**
	 * Resets only two controls: sharing on and the show-window box off; the text fields and combos
	 * keep their values.
	 */
	protected void performDefaults() {
		super.performDefaults();
		optInButton.setSelection(true);
		if(showProfWindow != null) {
			showProfWindow.setSelection(false);
		}
			
	}
	
	/**
	 * Input is the Object[] from knownLocations.toArray(), returned as is; dispose and
	 * inputChanged have nothing to release or track.
	 */
	private class LocationContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			Object[] data = (Object[])inputElement;
			return data;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
	}

	private class LocationLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Columns: 0 is the name, with a current-location suffix for the current profile; 1 joins
		 * city, state and country with spaces, for example "Boston MA US"; 2 and 3 are the subnet
		 * and MAC, empty when null. A profile without a name is given a placeholder name here,
		 * which changes the model object itself.
		 */
		public String getColumnText(Object element, int columnIndex) {
			LocProfileConfig prof = (LocProfileConfig)element;
			String subnet = "";
			if (prof.getSubnet() != null) {
				subnet = prof.getSubnet();
			}
			String macAddr = "";
			if (prof.getMacAddr() != null) {
				macAddr = prof.getMacAddr();
			}
			
			if(prof.getPersonal_loc() == null || prof.getPersonal_loc().equals("")) { //$NON-NLS-1$
				
				if(LocationPlugin.getDefault().getManualMode()) {					
					prof.setPersonal_loc(Messages.bind(Messages.newLocation, "")); //$NON-NLS-1$
				}
				else {
					prof.setPersonal_loc(Messages.bind(Messages.unnamed_location, "")); //$NON-NLS-1$
				}
			}
			String col = ""; //$NON-NLS-1$
			if (columnIndex == 0) {
				if(prof.equals(LocationPlugin.getDefault().currentLocConfig)) {
					col = Messages.bind(Messages.current_location_postfix, prof.getPersonal_loc()).trim();
				}
				else {
					col = prof.getPersonal_loc();
				}
			} else if (columnIndex == 1) {
				col = prof.getCity() + " " + prof.getState() + " " + prof.getCountry(); //$NON-NLS-1$
			} else if (columnIndex == 2) {
				col = subnet;
			} else if (columnIndex == 3) {
				col = macAddr;
			}
			return col;
		}
	}

	
	/**
	 * Creates a single-selection, full-row table through DynamicTable. A Selection listener makes
	 * the clicked row currentSelectedLocation and refills the form. Each header click sets the
	 * sort type 1 to 4, changes the shared sorter's order, shows the header indicator and installs
	 * a new sorter with that type and order.
	 */
	protected Table createTable(Composite parent) {
		int styles= 
			  SWT.BORDER | SWT.FULL_SELECTION  
			| SWT.V_SCROLL | SWT.SINGLE;

		DynamicTable dTable = new DynamicTable();
		dTable.createControl(parent, styles);
	
		final Table table = dTable.getTable();
		table.setHeaderVisible(true);
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				final TableItem tableItem = (TableItem)event.item;
				currentSelectedLocation = (LocProfileConfig) tableItem.getData();
				updateLowerForm((LocProfileConfig) tableItem.getData());
			}

		});
		// Sort types: 1 profile, 2 location, 3 subnet, 4 MAC address
		col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.locationTable_Col_Profile);
		col.setWidth(200);
		col.setAlignment(SWT.CENTER);
		col.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locationViewSorter.setType(1);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col);
				locationTableViewer.getTable().setSortDirection(locationViewSorter.getSortOrder());
				locationTableViewer.setSorter(new LocationViewSorter(1,
						locationViewSorter.getSortOrder()));
			}
		});
		col2 = new TableColumn(table, SWT.NONE);
		col2.setText(Messages.locationTable_Col_Location);
		col2.setWidth(100);
		col2.setAlignment(SWT.CENTER);
		col2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				locationViewSorter.setType(2);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col2);
				locationTableViewer.getTable().setSortDirection(locationViewSorter.getSortOrder());
				locationTableViewer.setSorter(new LocationViewSorter(2, locationViewSorter.getSortOrder()));
			}
		});
		col3 = new TableColumn(table, SWT.NONE);
		col3.setText(Messages.locationTable_Col_Subnet);
		col3.setWidth(100);
		col3.setAlignment(SWT.CENTER);
		col3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locationViewSorter.setType(3);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col3);
				locationTableViewer.getTable().setSortDirection(locationViewSorter.getSortOrder());
				locationTableViewer.setSorter(new LocationViewSorter(3,
						locationViewSorter.getSortOrder()));
			}
		});
		col4 = new TableColumn(table, SWT.NONE);
		col4.setText(Messages.locationTable_Col_MACAddr);
		col4.setWidth(150);
		col4.setAlignment(SWT.CENTER);
		col4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locationViewSorter.setType(4);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col4);
				locationTableViewer.getTable().setSortDirection(locationViewSorter.getSortOrder());
				locationTableViewer.setSorter(new LocationViewSorter(4,
						locationViewSorter.getSortOrder()));
			}
		});
		// Gives assistive tools the column titles joined by commas as the table's value; the table
		// always has four columns here, so columns[0] exists.
		table.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void getValue(AccessibleControlEvent e) {
				TableColumn[] columns = table.getColumns();
				if (columns == null) {
					e.result = "";
					return;
				}
				String accessibleTableName = columns[0].getText();
				for (int i = 1; i < columns.length; i++) {
					accessibleTableName += "," + columns[i].getText();
				}
				e.result = accessibleTableName;
			}
		});
		return table;
	}
	
	
	/**
	 * Builds or reuses the timezone cache on a background job, then on the display thread replaces
	 * the combo's single entry with the sorted list and reselects the profile's zone without
	 * adding it again. A NullPointerException during the build is ignored, leaving the single
	 * initial entry.
	 */
	private void updateTimezoneCombo() {
		new Job("update timezone combo") { //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {
				try {
					final TreeSet<String> sorted = getTimezoneDisplayStrings();
					
					DisplayLoop.getDisplay().asyncExec( new Runnable() {
						@Override
						public void run() {
							if (timezoneCombo != null && !timezoneCombo.isDisposed()) {
								timezoneCombo.removeAll();
								for (String string : sorted) {
									timezoneCombo.add(string);
								}
								setTimeZoneComboText(false);
							}
							
						}
					});
						
				} catch (NullPointerException e) {
				}
				return Status.OK_STATUS;
			}						
		}.schedule();	
	}
	
	/**
	 * Built once, from the plugin's comma-separated timezoneIDs plus the JVM default zone. Each ID
	 * is formatted and mapped from its display string; IDs giving the same display string end up
	 * as one combo entry, and the map keeps the ID added last.
	 */
	private TreeSet<String> getTimezoneDisplayStrings(){
		
		if(timezoneDisplayStrings == null && timezoneMap == null)
		{
			String[] timezoneIDs = LocationPlugin.getDefault().timezoneIDs.split(","); //$NON-NLS-1$
			int i;
			ArrayList<String> list = new ArrayList<String>();
			String displayName;
			timezoneMap = new HashMap<String, String>(timezoneIDs.length+1);
			
			for(i = 0; i < timezoneIDs.length; i++) {					
				displayName = getFormattedTimezoneString(timezoneIDs[i]);
				list.add(displayName);
				timezoneMap.put(displayName, timezoneIDs[i]);
			}
			
			//Always include the default timezone
			displayName = getFormattedTimezoneString(TimeZone.getDefault().getID());
			
			list.add(displayName);
			timezoneMap.put(displayName, TimeZone.getDefault().getID());
			
			
			timezoneDisplayStrings = new TreeSet<String>(OSUtils.getCollator());
			timezoneDisplayStrings.addAll(list);
		}
		
		return timezoneDisplayStrings;
	}
	
	/**
	 * Uses the raw offset, so daylight saving is ignored. Example: -12600000 ms gives hours
	 * |(-12600000 / 3600000)| = 3, a remainder of -1800000 and |(-1800000 / 60000)| = 30 minutes,
	 * so "name (GMT -03:30)". For +19800000 ms the result is "(GMT +05:30)". The sign comes from
	 * the offset because both parts are made absolute.
	 */
	protected String getFormattedTimezoneString(String timeZone_ID) {
		
		TimeZone timezone = TimeZone.getTimeZone(timeZone_ID);
		int tzOffset = timezone.getRawOffset();
		
		int hours = (int)Math.floor(tzOffset / 3600000); // 3600000 is number of milliseconds in an hour
		hours = Math.abs(hours);
		int minutes = tzOffset % 3600000;
		minutes = Math.abs(minutes / 60000); // 60000 is number of milliseconds in a minute
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String timeValue = sdf.format(cal.getTime());
		
		String offsetString = "";
		if(tzOffset >= 0)
			offsetString = new StringBuilder(timezone.getDisplayName()).append(" (GMT +").append(timeValue).append(")").toString();
		else
			offsetString = new StringBuilder(timezone.getDisplayName()).append(" (GMT -").append(timeValue).append(")").toString();				
		
		return offsetString;
	}
	
	
	/**
	 * Converts between the two display forms by removing every " Time", or, if there is none,
	 * inserting "Time " before "(GMT". For example, "Eastern Standard Time (GMT -05:00)" becomes
	 * "Eastern Standard (GMT -05:00)" and back. Returns null when neither pattern applies,
	 * including when "(GMT" is at index 0.
	 */
	private String convertToAlternateTimeZoneString(String timezoneString)
	{
		int parenIndex;
		String convertedTimezoneString = null;
		String pre;
		String post;
		if(timezoneString.contains(" Time")) {
			convertedTimezoneString = timezoneString.replaceAll(" Time", ""); 
		} else {
			parenIndex = timezoneString.indexOf("(GMT");
			
			if(parenIndex > 0) { 
				pre = timezoneString.substring(0, parenIndex);
				post = timezoneString.substring(parenIndex);				
				convertedTimezoneString = new StringBuilder(pre).append("Time ").append(post).toString(); //$NON-NLS-1$
			}
		}
		
		return convertedTimezoneString;
	}
	
	
	/**
	 * A null profile clears every field and the heading. Otherwise the fields are filled from the
	 * profile, whose name, city, state, postal code and phone must be non-null for SWT's setText.
	 */
	protected void updateLowerForm(LocProfileConfig origlp){
		if(origlp == null) {
			locationText.setText("");
			cityText.setText("");
			stateText.setText("");
			postalCodeText.setText("");
			countryCombo.setText("");
			timezoneCombo.setText("");
			prim_telText.setText("");
			selectedLocation.setText("");
			return;					 
		}
		
		locationText.setText(origlp.getPersonal_loc());
		cityText.setText(origlp.getCity());		
		stateText.setText(origlp.getState());
		postalCodeText.setText(origlp.getPostal_code());
		// The country is shown as "XX - name" with the JDK English name, the same form as the
		// combo entries; without a country the combo selection is cleared.
		if(origlp.getCountry() != null && origlp.getCountry().length() != 0) {
			Locale selectedLocale = new Locale("en",origlp.getCountry());						  //$NON-NLS-1$
			countryCombo.setText(origlp.getCountry() + " - " + selectedLocale.getDisplayCountry(new Locale("en_US")));	 //$NON-NLS-1$
		} else {
			countryCombo.deselectAll();
		}
		if(origlp.getActualTimezone() != null && origlp.getActualTimezone().length() != 0) {
			timezoneCombo.setText(getFormattedTimezoneString(origlp.getActualTimezone()));
		} else {
			
			// Without an actual timezone ID, the stored display string is turned back into an ID
			// through timezoneMap and formatted again; an unknown string clears the selection.
			String timezone = timezoneMap.get(origlp.getTimezone());
			if(timezone != null) {				
				timezoneCombo.setText(getFormattedTimezoneString(timezone));
			} else {				
				timezoneCombo.deselectAll();
			}
		}
		prim_telText.setText(origlp.getPrim_tel());
		selectedLocation.setText(Messages.bind(Messages.settings_for_selected_location, origlp.getPersonal_loc()));			
		// Reads currentSelectedLocation rather than the argument, so callers set that field before
		// calling this method.
		optInButton.setSelection(LocationPlugin.getDefault().isLocationShared(currentSelectedLocation));
	}
	
}
