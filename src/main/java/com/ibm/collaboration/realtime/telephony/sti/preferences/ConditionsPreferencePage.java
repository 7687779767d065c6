/*
 * Builds and runs a preference page for call-routing rules: a tree lists each condition, with its
 * extra numbers as child rows, and an edit group below lets the user add a rule or change the
 * selected one. The condition list allconditions is the shared model. setUpConditionsTable
 * rebuilds the tree from it, selecting a row calls modeChange with EDIT_MODE to copy that rule
 * into the combos, and savePrefs writes the combos back into the list before handing the whole
 * list to EndpointManager and the call service to persist. Most combo listeners re-run the
 * repeated-device and alternate-number checks after each change, and mark the page invalid while a
 * device repeats. Device combos keep each descriptor under a key built from its item index, which
 * is how a selection turns back into an endpoint key.
 */
package com.ibm.collaboration.realtime.telephony.sti.preferences;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.locationawareness.LocationPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.CallRoutingPreferencePage;
import com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;

public class ConditionsPreferencePage extends CallRoutingPreferencePage
{
	/**
	 * Logger named after the package; it is used only for SEVERE messages, when a rule cannot be
	 * built or the preference dialog cannot switch pages.
	 */
	private final static Logger logger = Logger.getLogger(ConditionsPreferencePage.class.getPackage().getName());

	/**
	 * Tree whose top-level items are rules, one per entry of allconditions and in the same order.
	 * Each carries its list index under row_num and its condition under condition; child items
	 * fill only column 6, with a backup or alternate number.
	 */
	private Tree conditionsTable;
	/**
	 * Holds the edit controls; it is hidden in NO_MODE and shown in add and edit mode, and
	 * savePrefs saves nothing while it is hidden.
	 */
	private Group editRuleGroup;

	/**
	 * Status items are localized texts, and getStatusComboValue maps the shown text back to a
	 * numeric status. Items are matched by text rather than by index, because indices shift when
	 * the offline and mobile items are left out.
	 */
	private Combo statusCombo;
	/**
	 * Location items come from locationNames in sorted order, so the Anywhere entry is found by
	 * indexOf rather than at a fixed index.
	 */
	private Combo locationCombo;
	/**
	 * Caller combo: Anyone at 0, the person lookup entry at 1, and at most one chosen person at 2;
	 * an index below 2 means no specific caller.
	 */
	private Combo callerIDCombo;
	/**
	 * Same layout as the caller combo: anytime at 0, the time-frame entry at 1, and the chosen
	 * range text at 2.
	 */
	private Combo dayTimeCombo;
	/**
	 * Preferred number; it lists every filtered device, computers included, with each device
	 * stored under key_ plus its item index.
	 */
	private Combo resultCombo;
	/**
	 * First no-answer backup; item 0 is the no-backup text, so device items start at index 1.
	 */
	private Combo backup1Combo;
	/**
	 * Second backup; it is enabled only while the first backup has a device selected.
	 */
	private Combo backup2Combo;
	/**
	 * Alternate number: a prompt at 0, then the devices, then a trailing new-number entry that
	 * carries no device and opens the preferred numbers page.
	 */
	private Combo altNumCombo;

	private Label altNumLabel;
	/**
	 * Warning row, shown when an alternate number is needed but the prompt or the new-number entry
	 * is still selected.
	 */
	private Composite warningComp;

	private Button addBtn;
	private Button removeBtn;
	private Button upBtn;
	private Button downBtn;
	/**
	 * setUpConditionsTable enables expand and collapse only when some rule has a first backup or
	 * an alternate number.
	 */
	private Button expandBtn;
	private Button collapseBtn;

	private static final String ANY_LOCATION_TEXT = Messages.anywhere;
	/**
	 * Stored in place of a location name to mean any location; getDisplayLocationName and
	 * savePrefs translate between this value and ANY_LOCATION_TEXT.
	 */
	private static final String ANY_LOCATION_VALUE = "$*$";

	/**
	 * Modes of the edit group; several listeners pass the raw values 0, 1 and 2, so those values
	 * must stay equal to these constants.
	 */
	private static final int NO_MODE = 0;
	private static final int ADD_MODE = 1;
	private static final int EDIT_MODE = 2;
	/**
	 * savePrefs reads this to decide whether to create a condition, change the selected one, or
	 * save nothing.
	 */
	private int currentMode = 0;
	/**
	 * Number of rules shown in the tree, set on each rebuild and -1 before the first one. The down
	 * button and arrow-key navigation compare current_index against it.
	 */
	private int rule_size = -1;

	/**
	 * Index of the rule being edited, both in allconditions and among the top-level tree items, or
	 * -1 when none is.
	 */
	private int current_index = -1;
	/**
	 * Rule whose child items were last given selection colours, so that the next selection can
	 * restore their normal colours.
	 */
	private int previous_index = -1;
	/**
	 * True when the previously selected rule has child items; the key listener uses it to jump
	 * past those children on arrow down.
	 */
	private boolean isMoveNext = false;

	/**
	 * Computed once when the page is built, so changes to the endpoint count while the page is
	 * open are not picked up. It gates the add button and whether the numbers of a permanent rule
	 * may be changed.
	 */
	private final boolean multipleEndpointsAllowed = (CommunityAdapter
			.isAllowPreferredNumberChanges() || EndpointManager
			.getEndpointCount() > 1);
	/**
	 * Ring times in seconds, kept as text and turned into Integer when a backup is saved; every
	 * mode reset puts them back to 10.
	 */
	private String ringtime1 = "10";
	private String ringtime2 = "10";

	/**
	 * Last constructed instance. Listeners and refreshPage work through it, and performOk sets it
	 * back to null.
	 */
	private static ConditionsPreferencePage page = null;
	/**
	 * A sorted set, so blank location names become numbered placeholders and names that are equal
	 * show only once.
	 */
	private final TreeSet<String> locationNames;
	/**
	 * Working copy of the rules. Edits, moves and removals change this list, and it is written
	 * back to EndpointManager as a whole when saved.
	 */
	private List<EndpointCondition> allconditions;

	public static String newline = System.getProperty("line.separator");
	/**
	 * Raw time range and caller strings of the rule being edited. They are filled from the dialogs
	 * or from the selected condition and cleared on each mode reset; savePrefs stores null instead
	 * when the matching combo index is below 2.
	 */
	public String timespan = "";
	public String callerID = "";

	/**
	 * Parameter types used to look up a single-String method by reflection in
	 * displayPreferredNumbersPreferences.
	 */
	private static Class PARMS_1_STRING[] = { String.class };
	/**
	 * Page id passed to the preference dialog when switching to the preferred numbers page.
	 */
	private static String preferredNumberPreferencePageId = "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage";

	// Constants
	private static final String key_ = "key_";
	private static final String ws = " ";

	public ConditionsPreferencePage()
	{
		// Registering both the static page and the PreferencesUtil reference lets other code reach
		// this page while it is open.
		page = this;

		PreferencesUtil.setCallRoutingPreferencePage(this);

		locationNames = new TreeSet<String>();
		// Counter for unnamed locations: the first blank name becomes the unnamed text bound with
		// 1, the second blank name is bound with 2, and so on.
		int i = 1;
		for (String name : LocationPlugin.getDefault().getLocationDisplayNames())
		{
			if (name == null || name.trim().length() == 0)
			{
				name = NLS.bind(Messages.unnamed_location, String.valueOf(i++));
			}
			locationNames.add(name);
		}
		// Added after the loop so that Anywhere is always present; the set's sort order places it
		// among the real names.
		locationNames.add(ANY_LOCATION_TEXT);
		// Conditions are read from EndpointManager before any widget exists; setUpConditionsTable
		// later filters expired rules out of this list.
		allconditions = EndpointManager.getConditions();
	}

	/**
	 * Builds the page body: header text, a group holding the rule tree and its buttons, and the
	 * edit group with condition combos, a bracket image and number combos in a three-column grid.
	 * The order at the end matters. setUpItems fills the tree and the device combos before
	 * modeChange(NO_MODE) runs, because the reset selects index 0 in combos that must already hold
	 * items.
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		ScrolledPage sp;
		// When OSUtils reports Yosemite, the scrolled page is created with SWT.NONE and its body
		// fills the parent with a one-column grid.
		if (OSUtils.isMacYosemite())
			sp = new ScrolledPage(parent, SWT.NONE);
		else
			sp = new ScrolledPage(parent);

		Composite composite2 = sp.getBody();
		composite2.setBackground(parent.getBackground());
		GridLayout layout = new GridLayout();
		if (OSUtils.isMacYosemite())
			layout.numColumns = 1;
		layout.verticalSpacing = 5;
		composite2.setLayout(layout);

		if (OSUtils.isMacYosemite())
		{
			GridData gd = new GridData(GridData.FILL_BOTH);
			composite2.setLayoutData(gd);
		}

		// Create text box header label
		Label label = new Label(composite2, SWT.WRAP);
		label.setText(Messages.label_routing_calls_set);
		GridData gridData = new GridData();
		gridData.widthHint = 570; // fixed width so the text wraps
		label.setLayoutData(gridData);

		// Create saved conditions group box
		Group groupBox1 = new Group(composite2, SWT.NONE);
		groupBox1.setText(Messages.saved_rules);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.widthHint = 600;
		// High-contrast themes get a wider minimum width, so the larger text still fits the
		// columns.
		if (SwtUtils.usingHighContrast())
			gridData1.minimumWidth = 850;
		groupBox1.setLayoutData(gridData1);
		GridLayout layout1 = new GridLayout(1, false);
		groupBox1.setLayout(layout1);

		// Create group label
		Label groupLabel1 = new Label(groupBox1, SWT.WRAP | SWT.SHADOW_OUT);
		groupLabel1
				.setText(Messages.label_routing_calls_modify_or_create);
		// Screen readers get the instruction text as the group's name.
		groupBox1.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			@Override
			public void getName(AccessibleEvent e)
			{
				e.result = Messages.label_routing_calls_modify_or_create;
			}
		});
		GridData gridData2 = new GridData();
		gridData2.widthHint = 570; // fixed width so the text wraps
		groupLabel1.setLayoutData(gridData2);

		// Create table
		Composite tableComp = new Composite(groupBox1, SWT.NONE);
		GridData tableGridData = new GridData(GridData.FILL_HORIZONTAL);
		tableGridData.heightHint = 200;
		tableComp.setLayoutData(tableGridData);

		FormLayout tableLayout = new FormLayout();
		tableLayout.spacing = 0;
		tableLayout.marginWidth = 0;
		tableLayout.marginHeight = 0;
		tableComp.setLayout(tableLayout);

		// Create table
		conditionsTable = new Tree(tableComp, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		// Other code reads the seven columns by index: 0 row number, 1 lock icon, 2 status, 3
		// location, 4 caller, 5 day and time, 6 preferred number. getTableString, modeChange and
		// the child rows all rely on this order.
		TreeColumn enTrClm = new TreeColumn(conditionsTable, SWT.RIGHT); // Row number
		enTrClm.setText("");
		enTrClm.setWidth(40);
		TreeColumn iconCol = new TreeColumn(conditionsTable, SWT.CENTER); // Locked icon
		iconCol.setText("");
		iconCol.setWidth(20);
		TreeColumn trClm1 = new TreeColumn(conditionsTable, SWT.LEFT); //IM Status
		trClm1.setText(Messages.IM_status);
		trClm1.setWidth(70);
		TreeColumn trClm2 = new TreeColumn(conditionsTable, SWT.LEFT); // Location
		trClm2.setText(Messages.location);
		trClm2.setWidth(60);
		TreeColumn trClm3 = new TreeColumn(conditionsTable, SWT.LEFT); // Caller
		trClm3.setText(Messages.caller);
		trClm3.setWidth(80);
		TreeColumn trClm4 = new TreeColumn(conditionsTable, SWT.LEFT); // Day/Time
		trClm4.setText(Messages.date_and_time);
		trClm4.setWidth(150);
		TreeColumn trClm5 = new TreeColumn(conditionsTable, SWT.LEFT); // Preferred number
		trClm5.setText(Messages.preferred_number);
		trClm5.setWidth(173);
		// Builds a spoken description for each item, because a row on screen shows only short
		// column texts.
		conditionsTable.getAccessible().addAccessibleListener(
				new AccessibleAdapter()
				{
					@Override
					public void getName(AccessibleEvent e)
					{
						if (e.childID == ACC.CHILDID_SELF)
							e.result = Messages.saved_conditions;
						else
						{
							// The child id names a tree item, and findWidget resolves it back to
							// that item.
							TreeItem titem = (TreeItem) Display.getCurrent().findWidget(conditionsTable, e.childID);
							if (titem != null)
							{
								String result = "";
								// Only top-level rows carry row_num, so a missing value marks a
								// child row.
								Integer ctable_row_no = (Integer) titem.getData("row_num");
								if (ctable_row_no != null)
								{
									SUTEndpointCondition condition = (SUTEndpointCondition) allconditions.get(ctable_row_no.intValue());
									// Rows are spoken as 1-based; for example, row_num 0 is
									// announced as rule 1.
									int row_no_index = ctable_row_no.intValue() + 1;

									String status = getDisplayStatus(condition.getStatus());
									String location = getDisplayLocationName(condition.getLocationName());
									String caller = parseCaller(condition.getCaller());
									String timeStamp = parseTimespan(condition.getTimerange());
									// The preferred and alternate numbers are joined by a space;
									// when there is no alternate, getEndpointDisplayValue gives an
									// empty string for it.
									String choice = ConditionsPreferencePage.this.getEndpointDisplayValue(condition.getPreferredEndpointKey())
											+ ws
											+ ConditionsPreferencePage.this.getEndpointDisplayValue(condition.getAlternateEndpointKey());

									String defaultrow = Messages.non_default_condition_desc;
									if (condition.isDefault())
									{
										defaultrow = Messages.default_condition_desc;
									}

									// The six arguments fill placeholders 0 to 5 in order: number,
									// status, location, caller, time and numbers. A default rule
									// uses its own pattern.
									result = MessageFormat.format(defaultrow, row_no_index,
											status, location, caller, timeStamp,
											choice);

								}
								else
								{
									// sub rows hold their number in the preferred number column
									String name = titem.getText(6);
									// A child row is matched by its display text: equal to the
									// first backup, equal to the second backup, or otherwise
									// treated as the alternate number.
									String msg = Messages.alt_num_desc;
									Integer ctable_frow_no = (Integer) titem.getParentItem().getData("row_num");

									SUTEndpointCondition condition = (SUTEndpointCondition) allconditions.get(ctable_frow_no.intValue());

									if (name.equals(ConditionsPreferencePage.this.getEndpointDisplayValue(condition.getNoAnswerEndpointKey())))
									{
										msg = Messages.second_num_desc;
									}
									else if (name.equals(ConditionsPreferencePage.this.getEndpointDisplayValue(condition.getNoAnswerEndpointKey2())))
									{
										msg = Messages.third_num_desc;
									}
									int num_index = ctable_frow_no.intValue() + 1;
									result = MessageFormat.format(msg, num_index,
											name);
								}
								e.result = result;
							}
						}
					}
				});

		FormData tableFormData = new FormData();
		tableFormData.top = new FormAttachment(0, 0);
		tableFormData.bottom = new FormAttachment(100, 0);
		tableFormData.left = new FormAttachment(0, 0);
		tableFormData.right = new FormAttachment(100, 0);
		conditionsTable.setLayoutData(tableFormData);

		conditionsTable.setHeaderVisible(true);
		conditionsTable.setLinesVisible(false);
		// Click handler for the tree. Clicking a child row selects its parent rule instead, and
		// the rule's children are painted with selection colours so that the whole rule looks
		// selected in single-selection mode.
		conditionsTable.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Restore normal colours on the children of the rule that was selected before.
				if (ConditionsPreferencePage.this.previous_index != -1)
				{
					TreeItem titem = ConditionsPreferencePage.this.conditionsTable.getItem(ConditionsPreferencePage.this.previous_index);
					TreeItem[] table_items = titem.getItems();
					if (table_items != null)
					{
						for (int i = 0; i < table_items.length; i++)
						{
							table_items[i].setBackground(ConditionsPreferencePage.this.conditionsTable.getDisplay()
									.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
							table_items[i].setForeground(ConditionsPreferencePage.this.conditionsTable.getDisplay()
									.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
						}
					}
					// Remember whether that rule had children, for the arrow-down handler.
					ConditionsPreferencePage.this.isMoveNext = titem.getItems().length > 0;
				}

				TreeItem item = ConditionsPreferencePage.this.conditionsTable.getSelection()[0];
				TreeItem parent;
				if (item.getParentItem() == null)
				{
					parent = item;
				}
				else
				{
					parent = item.getParentItem();
				}
				// current_index comes from the parent's row_num, so it always names a rule and
				// never a child.
				ConditionsPreferencePage.this.current_index = ((Integer) parent.getData("row_num")).intValue();
				ConditionsPreferencePage.this.previous_index = current_index;
				ConditionsPreferencePage.this.conditionsTable.setSelection(parent);
				TreeItem[] items = parent.getItems();
				for (int i = 0; i < items.length; i++)
				{
					items[i].setBackground(ConditionsPreferencePage.this.conditionsTable.getDisplay()
							.getSystemColor(SWT.COLOR_LIST_SELECTION));
					items[i].setForeground(ConditionsPreferencePage.this.conditionsTable.getDisplay()
							.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
				}
				// 2 is EDIT_MODE: the edit group is loaded from the chosen rule.
				ConditionsPreferencePage.this.modeChange(2);
			}

		});

		// Arrow down from an expanded rule with children would otherwise land on its first child;
		// this handler moves to the next rule instead, and stays on the last rule when already
		// there.
		conditionsTable.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				if (e.keyCode == SWT.ARROW_DOWN && isMoveNext
						&& conditionsTable.getItem(current_index).getExpanded())
				{
					if (current_index < rule_size - 1)
					{
						current_index = current_index + 1;
					}
					selectRow(current_index);
				}
			}
		});

		// Shows the permanent-rule tooltip while the pointer is over the image area of a default
		// rule's row; otherwise the tooltip is cleared.
		conditionsTable.addMouseMoveListener(new MouseMoveListener()
		{
			@Override
			public void mouseMove(MouseEvent e)
			{
				Point point = new Point(e.x, e.y);
				TreeItem item = conditionsTable.getItem(point);
				if (item != null && (item.getImageBounds(0).contains(point))
						&& (item.getData("condition") != null)
						&& ((SUTEndpointCondition) item.getData("condition")).isDefault())
				{
					conditionsTable.setToolTipText(Messages.label_permanent_rule);
				}
				else
				{
					conditionsTable.setToolTipText("");
				}
			}

		});

		// Create new composite box to hold the control buttons in a row
		Composite buttonBox = new Composite(groupBox1, SWT.NONE);
		GridData gridData4 = new GridData();
		buttonBox.setLayoutData(gridData4);
		GridLayout layout2 = new GridLayout();
		// Six columns keep all the buttons in one row; on Mac the buttons get no extra spacing.
		layout2.numColumns = 6;
		if (OSUtils.isMac())
		{
			layout2.horizontalSpacing = 0;
		}
		else
		{
			layout2.horizontalSpacing = 10;
		}
		buttonBox.setLayout(layout2);

		// Create add button
		addBtn = new Button(buttonBox, SWT.PUSH);
		addBtn.setText(Messages.Add_New_Rule);
		addBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				modeChange(1);
			}
		});
		GridData buttonGridData2 = new GridData();
		addBtn.setLayoutData(buttonGridData2);
		// Adding rules is offered only when the user may change numbers or more than one endpoint
		// exists.
		addBtn.setEnabled(multipleEndpointsAllowed);

		// Create remove button
		removeBtn = new Button(buttonBox, SWT.PUSH);
		removeBtn.setText(Messages.Remove_Selected_Rule);
		removeBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A rule is removed only after the user confirms; modeChange(0) then resets the
				// edit group.
				if (MessageDialog.openQuestion(null, Messages.routing_calls,
						Messages.confirm_to_delete_rule))
				{
					removeCurrentCondition();
					modeChange(0);
				}
			}
		});
		GridData buttonGridData3 = new GridData();
		removeBtn.setLayoutData(buttonGridData3);

		// Create move up button
		upBtn = new Button(buttonBox, SWT.PUSH);
		upBtn.setText(Messages.Move_Up);
		GridData buttonGridData4 = new GridData();
		upBtn.setLayoutData(buttonGridData4);

		// Create move down button
		downBtn = new Button(buttonBox, SWT.PUSH);
		downBtn.setText(Messages.Move_Down);
		GridData buttonGridData5 = new GridData();
		downBtn.setLayoutData(buttonGridData5);
		// Moves the rule one place up in allconditions, rebuilds the tree and reselects the rule
		// at its new index. modeChange keeps this button disabled at index 0, so current_index - 1
		// stays in range. Nothing is persisted here: the new order reaches EndpointManager only
		// when savePrefs saves the list in edit mode.
		upBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{ // Move row up
				SUTEndpointCondition ec = (SUTEndpointCondition) allconditions.get(ConditionsPreferencePage.this.current_index);
				allconditions.remove(ConditionsPreferencePage.this.current_index);
				ConditionsPreferencePage.this.current_index -= 1; // One row up
				allconditions.add(ConditionsPreferencePage.this.current_index, ec);
				ConditionsPreferencePage.this.setUpConditionsTable();

				TreeItem curTItem = conditionsTable.getItem(ConditionsPreferencePage.this.current_index);
				conditionsTable.setSelection(curTItem);
				modeChange(2);
			}

		});
		// Mirror of the up button. modeChange disables it on the rule just before the last one, so
		// the last rule stays last.
		downBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{ // Move row down
				SUTEndpointCondition ec = (SUTEndpointCondition) allconditions.get(ConditionsPreferencePage.this.current_index);
				allconditions.remove(ConditionsPreferencePage.this.current_index);
				ConditionsPreferencePage.this.current_index += 1; // One row down
				allconditions.add(ConditionsPreferencePage.this.current_index, ec);
				ConditionsPreferencePage.this.setUpConditionsTable();
				TreeItem curTItem = conditionsTable.getItem(ConditionsPreferencePage.this.current_index);
				conditionsTable.setSelection(curTItem);
				modeChange(2);
			}
		});

		// Create expand all button
		expandBtn = new Button(buttonBox, SWT.PUSH);
		expandBtn.setText(Messages.expand_all);
		GridData buttonGridData6 = new GridData();
		expandBtn.setLayoutData(buttonGridData6);

		// Create collapse all button
		collapseBtn = new Button(buttonBox, SWT.PUSH);
		collapseBtn.setText(Messages.collapse_all);
		GridData buttonGridData7 = new GridData();
		collapseBtn.setLayoutData(buttonGridData7);
		expandBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// getItemCount and getItem(int) cover only top-level items, so each rule is
				// expanded; modeChange(0) then clears the selection.
				for (int i = 0; i < conditionsTable.getItemCount(); i++)
				{
					TreeItem item = conditionsTable.getItem(i);
					if (item.getParentItem() == null)
					{
						item.setExpanded(true);
					}
				}
				modeChange(0);
			}
		});
		collapseBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				for (int i = 0; i < conditionsTable.getItemCount(); i++)
				{
					TreeItem item = conditionsTable.getItem(i);
					if (item.getParentItem() == null)
					{
						item.setExpanded(false);
					}
				}
				modeChange(0);
			}
		});

		// Create the edit rule group box
		editRuleGroup = new Group(composite2, SWT.NONE);
		editRuleGroup.setText(Messages.new_rule);
		GridData gridData5 = new GridData(GridData.FILL_HORIZONTAL);
		gridData5.verticalAlignment = SWT.BEGINNING;
		editRuleGroup.setLayoutData(gridData5);

		// Three columns: the condition combos, the bracket image and the number combos. The
		// warning row spans all three.
		GridLayout layout3 = new GridLayout(3, false);
		layout3.marginWidth = 0;
		editRuleGroup.setLayout(layout3);

		// Create composite holding pairs of labels and combos for Status, Location, Caller and Date/Time
		Composite rightComp = new Composite(editRuleGroup, SWT.NONE);
		rightComp.setLayoutData(new GridData());
		GridLayout layout4 = new GridLayout();
		layout4.numColumns = 2;
		rightComp.setLayout(new GridLayout());

		// Create presence/status label
		Label rightLabel1 = new Label(rightComp, SWT.WRAP);
		rightLabel1.setText(Messages.label_im_status);
		GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
		rightLabel1.setLayoutData(gridData6);

		// These service flags decide which status items exist, so status indices differ between
		// setups; that is why the code maps statuses by text rather than by index.
		boolean allowOffline = STICallServiceProvider.getInstance().isOfflineRulesAllowed();
		boolean allowMobilePreferred = STICallServiceProvider.getInstance().isMobileRulesSupported();

		// Create presence/status combo box
		statusCombo = new Combo(rightComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		if (allowOffline)
			statusCombo.add(Messages.status_any);
		statusCombo.add(Messages.status_online);
		statusCombo.add(Messages.status_available);
		statusCombo.add(Messages.status_away);
		statusCombo.add(Messages.status_meeting);
		statusCombo.add(Messages.status_dnd);
		if (allowMobilePreferred)
			statusCombo.add(Messages.status_mobile_any);
		if (allowOffline)
			statusCombo.add(Messages.status_offline);
		// Index 0 is Any when offline rules are allowed, and Online otherwise.
		statusCombo.select(0);
		GridData gridData7 = new GridData();
		gridData7.widthHint = 220;
		statusCombo.setLayoutData(gridData7);
		statusCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A change of status can change whether an alternate number is required; see
				// isRequireAltNum.
				altNumCombo.setVisible(isRequireAltNum());
				altNumLabel.setVisible(isRequireAltNum());
				// The warning is hidden when a real device is chosen as the alternate number, and
				// otherwise follows isRequireAltNum.
				if (altNumCombo.isVisible() && altNumCombo.getSelectionIndex() > 0
						&& !isNewNumberItem(altNumCombo.getText()))
					warningComp.setVisible(false);
				else
					warningComp.setVisible(isRequireAltNum());
				// Offline and mobile rules cannot depend on location, so the location is forced to
				// Anywhere and locked.
				if (isSelectedStatusOffline() || isSelectedStatusMobile())
				{
					locationCombo.select(locationCombo.indexOf(ANY_LOCATION_TEXT));
					locationCombo.setEnabled(false);
				}
				else
					locationCombo.setEnabled(true);
			}

		});

		// Create location label
		Label rightLabel2 = new Label(rightComp, SWT.WRAP);
		rightLabel2.setText(Messages.label_location2);
		GridData gridData8 = new GridData(GridData.FILL_HORIZONTAL);
		rightLabel2.setLayoutData(gridData8);

		// Create location combo box
		locationCombo = new Combo(rightComp, SWT.DROP_DOWN
				| SWT.READ_ONLY | SWT.BORDER);
		for (String name : locationNames)
		{
			locationCombo.add(name);
		}
		// Selects the first name in sorted order, which is not necessarily Anywhere.
		locationCombo.select(0);
		GridData gridData9 = new GridData();
		gridData9.widthHint = 220;
		locationCombo.setLayoutData(gridData9);
		locationCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Re-runs the repeated-device check and marks the page invalid, with an error
				// message, while any device is chosen twice.
				if (isDupDeviceInUse())
				{
					page.setErrorMessage(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.dup_device_in_rule);
					page.setValid(false);
				}
				else
				{
					page.setErrorMessage(null);
					page.setValid(true);
				}
			}

		});

		// Create caller label
		Label rightLabel3 = new Label(rightComp, SWT.WRAP);
		rightLabel3.setText(Messages.label_caller);
		GridData gridData10 = new GridData(GridData.FILL_HORIZONTAL);
		rightLabel3.setLayoutData(gridData10);

		// Create caller combo box
		callerIDCombo = new Combo(rightComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// Positions 0 and 1 are fixed; a chosen person is later inserted at 2.
		callerIDCombo.add(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anyone, 0);
		callerIDCombo.add(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.a_person, 1);
		callerIDCombo.select(0);

		GridData gridData11 = new GridData();
		gridData11.widthHint = 220;
		callerIDCombo.setLayoutData(gridData11);
		callerIDCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Index 1 is the lookup entry; choosing it opens the caller dialog.
				if (callerIDCombo.getSelectionIndex() == 1)
				{ // "Specific person..."
					Shell shell = page.getShell();
					CallerLookupDialog cld = new CallerLookupDialog(shell,
							SWT.NONE);
					int toggle = cld.open();
					// The chosen caller is read back from the plugin preference
					// temp_pref_callerID, before the dialog result is checked.
					callerID = TelephonyUIPlugin.getDefault().getPluginPreferences()
							.getString("temp_pref_callerID");
					String dName = parseCaller(callerID);
					// 0 from open means OK. Any earlier person at index 2 is replaced by the new
					// name, which becomes the selection.
					if (toggle == 0)
					{ // "OK"
						if (callerIDCombo.getItemCount() >= 3)
						{
							callerIDCombo.remove(2);
						}
						callerIDCombo.add(dName, 2);
						callerIDCombo.setText(dName);
					}
					else
					{ // canceled
						// On cancel the lookup entry must not stay selected, so the combo falls
						// back to Anyone, or to the person already at index 2.
						if (callerIDCombo.getItemCount() == 2)
						{
							callerIDCombo.select(0); // "Anyone"
						}
						else
						{
							callerIDCombo.select(callerIDCombo.getItemCount() - 1);
						}
					}
				}
			}

		});

		// Create day/time label
		Label rightLabel4 = new Label(rightComp, SWT.WRAP);
		rightLabel4.setText(Messages.label_daytime);
		GridData gridData12 = new GridData(GridData.FILL_HORIZONTAL);
		rightLabel4.setLayoutData(gridData12);

		// Create day/time combo box
		dayTimeCombo = new Combo(rightComp, SWT.DROP_DOWN
				| SWT.READ_ONLY | SWT.BORDER);
		dayTimeCombo.add(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anytime, 0);
		dayTimeCombo.add(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.timeframe);
		dayTimeCombo.select(0);

		GridData gridData13 = new GridData();
		gridData13.widthHint = 220;
		dayTimeCombo.setLayoutData(gridData13);
		// Same scheme as the caller combo, using TimeFrameDialog and temp_pref_timespan;
		// parseTimespan builds the range text.
		dayTimeCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (dayTimeCombo.getSelectionIndex() == 1)
				{ // specific time frame
					Shell shell = page.getShell();
					TimeFrameDialog td = new TimeFrameDialog(shell);
					int toggle = td.open();
					timespan = TelephonyUIPlugin.getDefault().getPluginPreferences()
							.getString("temp_pref_timespan");
					String dDate = parseTimespan(timespan);
					if (toggle == 0)
					{ // OK
						if (dayTimeCombo.getItemCount() >= 3)
							dayTimeCombo.remove(2);
						dayTimeCombo.add(dDate, 2);
						dayTimeCombo.setText(dDate);
					}
					else
					{ // canceled
						if (dayTimeCombo.getItemCount() == 2)
						{
							dayTimeCombo.select(0);
						}
						else
						{
							dayTimeCombo.select(dayTimeCombo.getItemCount() - 1);
						}
					}
				}
			}
		});

		// Create brackets for status and day/time
		Label bracket = new Label(editRuleGroup, SWT.NO_FOCUS);
		ImageDescriptor img = Activator.getImageDescriptor("icons/bracket.png");
		bracket.setImage(img.createImage());
		GridData fd = new GridData();
		fd.verticalAlignment = SWT.CENTER;
		bracket.setLayoutData(fd);

		// Create composite holding preferred number, no answer 1 and 2, and alternate number comboboxes
		Composite leftComp = new Composite(editRuleGroup, SWT.NONE);
		GridData gridData14 = new GridData();
		gridData14.grabExcessHorizontalSpace = true;
		leftComp.setLayoutData(gridData14);
		leftComp.setLayout(new GridLayout(2, false));

		// Create preferred number label
		Label preLabel = new Label(leftComp, SWT.WRAP);
		preLabel.setText(Messages.label_preferred_number);
		GridData gridData15 = new GridData();
		gridData15.horizontalSpan = 2;
		preLabel.setLayoutData(gridData15);

		// Create preferred number combo box
		resultCombo = new Combo(leftComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData gridData16 = new GridData();
		gridData16.widthHint = 220;
		gridData16.horizontalSpan = 2;
		// The combo is still empty at this point; setUpItems fills it and selects the first
		// device.
		resultCombo.select(0);
		resultCombo.setLayoutData(gridData16);
		resultCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				altNumCombo.setVisible(isRequireAltNum());
				altNumLabel.setVisible(isRequireAltNum());
				// The warning shows only when an alternate number is required and either nothing
				// or the new-number entry is chosen.
				warningComp.setVisible(isRequireAltNum() && (altNumCombo.getSelectionIndex() == 0
						|| isNewNumberItem(altNumCombo.getText())));
				if (isDupDeviceInUse())
				{
					page.setErrorMessage(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.dup_device_in_rule);
					page.setValid(false);
				}
				else
				{
					page.setErrorMessage(null);
					page.setValid(true);
				}
			}

		});

		// Create no answer 1 label
		Label rnaLabel1 = new Label(leftComp, SWT.WRAP);
		rnaLabel1.setText(Messages.label_no_answer_1);
		GridData gridData17 = new GridData();
		gridData17.horizontalSpan = 2;
		rnaLabel1.setLayoutData(gridData17);

		// Create no answer 1 combo box
		backup1Combo = new Combo(leftComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData gridData18 = new GridData();
		gridData18.widthHint = 220;
		backup1Combo.setLayoutData(gridData18);
		backup1Combo.select(0);
		backup1Combo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A second backup makes sense only after a first one, so it is enabled only when
				// the first backup has a device.
				backup2Combo.setEnabled(backup1Combo.getSelectionIndex() > 0);
				altNumCombo.setVisible(isRequireAltNum());
				altNumLabel.setVisible(isRequireAltNum());
				warningComp.setVisible(isRequireAltNum() && (altNumCombo.getSelectionIndex() == 0
						|| isNewNumberItem(altNumCombo.getText())));
				if (isDupDeviceInUse())
				{
					page.setErrorMessage(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.dup_device_in_rule);
					page.setValid(false);
				}
				else
				{
					page.setErrorMessage(null);
					page.setValid(true);
				}
			}
		});

		// Create no answer 2 label
		Label rnaLabel2 = new Label(leftComp, SWT.WRAP);
		rnaLabel2.setText(Messages.label_no_answer_2);
		GridData gridData19 = new GridData();
		gridData19.horizontalSpan = 2;
		rnaLabel2.setLayoutData(gridData19);

		// Create no answer 2 combo box
		backup2Combo = new Combo(leftComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData gridData20 = new GridData();
		gridData20.widthHint = 220;
		backup2Combo.setLayoutData(gridData20);
		backup2Combo.select(0); //"Not Applicable"
		backup2Combo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				altNumCombo.setVisible(isRequireAltNum());
				altNumLabel.setVisible(isRequireAltNum());
				warningComp.setVisible(isRequireAltNum() && (altNumCombo.getSelectionIndex() == 0
						|| isNewNumberItem(altNumCombo.getText())));
				if (isDupDeviceInUse())
				{
					page.setErrorMessage(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.dup_device_in_rule);
					page.setValid(false);
				}
				else
				{
					page.setErrorMessage(null);
					page.setValid(true);
				}
			}

		});

		// Create alternate number label
		altNumLabel = new Label(leftComp, SWT.WRAP);
		altNumLabel.setText(Messages.alt_num_label);
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 2;
		altNumLabel.setLayoutData(gridData21);

		// Create alternate number combo box
		altNumCombo = new Combo(leftComp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData altNumGridData = new GridData();
		altNumGridData.widthHint = 220;
		altNumGridData.horizontalSpan = 2;
		altNumCombo.setLayoutData(altNumGridData);
		// Checks for repeated devices first. Choosing the new-number entry also switches the
		// preference dialog to the preferred numbers page, even when a duplicate error was just
		// set.
		altNumCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (isDupDeviceInUse())
				{
					page.setErrorMessage(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.dup_device_in_rule);
					page.setValid(false);
				}
				else
				{
					page.setErrorMessage(null);
					page.setValid(true);
					if (altNumCombo.getSelectionIndex() == 0
							|| isNewNumberItem(altNumCombo.getText()))
						warningComp.setVisible(true);
					else
						warningComp.setVisible(false);
				}

				if (isNewNumberItem(altNumCombo.getText()))
					displayPreferredNumbersPreferences();
			}
		});

		// Create warning composite
		warningComp = new Composite(editRuleGroup, SWT.NONE);
		// modeChange and the combo listeners show or hide this row; it spans all three columns of
		// the edit group.
		warningComp.setLayout(new GridLayout(2, false));
		GridData warningCompData = new GridData();
		warningCompData.horizontalSpan = 3;
		warningCompData.grabExcessHorizontalSpace = true;
		warningComp.setLayoutData(warningCompData);

		// Create warning icon label
		Label warningIconLbl = new Label(warningComp, SWT.NONE);
		img = Activator.getImageDescriptor("icons/warning_icon.png");
		warningIconLbl.setImage(img.createImage());
		warningIconLbl.setLayoutData(new GridData());

		// Create warning label
		Link warningLbl = new Link(warningComp, SWT.WRAP);
		warningLbl.setText(Messages.warning_link);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		warningLbl.setLayoutData(gridData);
		// The link opens a dialog that explains why the rule would not take effect.
		warningLbl.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				MessageDialog.openWarning(null,
						Messages.ineffective_rule_title, Messages.ineffective_rule);
			}
		});

		// Fill the tree and combos before the mode reset selects their first items.
		setUpItems();
		modeChange(NO_MODE);

		// On Yosemite the tree is packed to its content size after it is filled.
		if (OSUtils.isMacYosemite())
			conditionsTable.pack();

		return sp;
	}

	/**
	 * Switches the edit group between three states and loads the combos to match. NO_MODE clears
	 * and hides the group, ADD_MODE shows it with defaults for a new rule, and EDIT_MODE copies
	 * the rule at current_index into the combos. Combos are matched by display text against the
	 * tree row, so getTableString, getEndpointDisplayValue and populateDeviceCombo must format
	 * texts alike. The add and no-mode resets also clear page errors, ring times and the raw
	 * caller and range.
	 */
	private void modeChange(int newMode)
	{

		currentMode = newMode;
		TreeItem titem;
		SUTEndpointCondition ec;
		String st;

		switch (newMode)
		{
		// The old selection highlight must be cleared while current_index still names that row.
		case ADD_MODE:
			// deselect field used for highlighting selected row
			removeSelectionColor(this.current_index);
			editRuleGroup.setText(Messages.label_new_rule); //"New Rule"

			// Set combo values to default
			statusCombo.select(0); //"Any"
			locationCombo.setEnabled(true);
			// Anywhere is looked up by text, because the sorted location list can put it at any
			// index.
			locationCombo.select(locationCombo.indexOf(ANY_LOCATION_TEXT)); //"Anywhere"
			callerIDCombo.select(0); //"Anyone"
			dayTimeCombo.select(0); //"Anytime"
			resultCombo.select(0);
			resultCombo.setEnabled(true);
			// Drop any person or range added at index 2, so only the fixed entries remain.
			if (callerIDCombo.getItemCount() >= 3)
			{
				callerIDCombo.remove(2);
			}
			callerIDCombo.select(0);
			if (dayTimeCombo.getItemCount() >= 3)
			{
				dayTimeCombo.remove(2);
			}
			backup1Combo.select(0); //"Not applicable"
			backup1Combo.setEnabled(true);
			backup2Combo.select(0); //"Not applicable"
			// No first backup is chosen yet, so the second backup stays disabled.
			backup2Combo.setEnabled(false);
			altNumCombo.select(0); //"Select Alternate Number..."
			altNumCombo.setEnabled(true);
			altNumCombo.setVisible(isRequireAltNum());
			altNumLabel.setVisible(isRequireAltNum());
			warningComp.setVisible(isRequireAltNum());

			// Set current index
			this.current_index = -1;

			// Disable buttons
			conditionsTable.deselectAll();
			// A new rule has no row yet, because current_index is -1, so remove and move make no
			// sense.
			removeBtn.setEnabled(false);
			upBtn.setEnabled(false);
			downBtn.setEnabled(false);

			// Enable components
			statusCombo.setEnabled(true);
			locationCombo.setEnabled(true);
			callerIDCombo.setEnabled(true);
			dayTimeCombo.setEnabled(true);

			// Show edit rule box
			editRuleGroup.setVisible(true);

			// Reset globals
			this.callerID = "";
			this.timespan = "";
			this.ringtime1 = "10";
			this.ringtime2 = "10";
			// Errors from the previous rule, such as a repeated device, do not carry over to a new
			// one.
			ConditionsPreferencePage.page.setErrorMessage(null);
			ConditionsPreferencePage.page.setValid(true);
			break;
		case EDIT_MODE:
			// There is nothing to load without a selected rule.
			if (current_index < 0)
			{
				return;
			}
			titem = conditionsTable.getItem(this.current_index);
			ec = (SUTEndpointCondition) titem.getData("condition");

			// Set combo values based on current selected condition info
			String cstatus = getTableString(this.current_index, 2);
			// The status column text is matched against the combo items; a status that this setup
			// does not offer leaves the previous selection in place.
			String[] statusItems = statusCombo.getItems();
			for (int i = 0; i < statusItems.length; i++)
			{
				if (!statusItems[i].equals(cstatus))
				{
					continue;
				}
				statusCombo.select(i);
				break;
			}

			String clocation = getTableString(this.current_index, 3);
			// When the stored location name is no longer among the known names, the page is marked
			// invalid with a notice that the location changed; a match clears the notice again.
			String[] locationItems = locationCombo.getItems();
			for (int i = 0; i < locationItems.length; i++)
			{
				if (!locationItems[i].equals(clocation))
				{
					ConditionsPreferencePage.page.setErrorMessage(SwtUtils.wrapLeftToRightEmbedding(Messages.location_name_changed));
					ConditionsPreferencePage.page.setValid(false);
					continue;
				}
				locationCombo.select(i);
				ConditionsPreferencePage.page.setErrorMessage(null);
				ConditionsPreferencePage.page.setValid(true);
				break;
			}

			// Column 6 holds the preferred number's display text, which is matched against the
			// resultCombo items.
			String cresult = getTableString(this.current_index, 6);
			String[] resultItems = resultCombo.getItems();
			for (int i = 0; i < resultItems.length; i++)
			{
				if (!resultItems[i].equals(cresult))
				{
					continue;
				}
				resultCombo.select(i);
				break;
			}

			// The second backup is editable only when a first backup exists.
			if (ec.getNoAnswerEndpointKey() != null)
			{
				String rna1 = getEndpointDisplayValue(ec.getNoAnswerEndpointKey());
				String[] backup1Items = backup1Combo.getItems();
				for (int i = 0; i < backup1Items.length; i++)
				{
					if (!backup1Items[i].equals(rna1))
					{
						continue;
					}
					backup1Combo.select(i);
					break;
				}
				backup2Combo.setEnabled(true);
			}
			else
			{
				backup1Combo.select(0);
				backup2Combo.setEnabled(false);
			}

			if (ec.getNoAnswerEndpointKey2() != null)
			{
				String rna2 = getEndpointDisplayValue(ec.getNoAnswerEndpointKey2());
				String[] backup1Items = backup1Combo.getItems();
				for (int i = 0; i < backup1Items.length; i++)
				{
					if (!backup1Items[i].equals(rna2))
					{
						continue;
					}
					backup2Combo.select(i);
					break;
				}
			}
			else
			{
				backup2Combo.select(0);
			}

			// Three cases. With no alternate stored and none needed, the row is hidden. With a
			// stored alternate, or none needed, the row is shown and the stored alternate is
			// selected. Otherwise an alternate is needed but missing, so the prompt and the
			// warning are shown.
			if (ec.getAlternateEndpointKey() == null && !isRequireAltNum())
			{
				altNumCombo.select(0);
				altNumCombo.setVisible(false);
				altNumLabel.setVisible(false);
				warningComp.setVisible(false);
			}
			else if (ec.getAlternateEndpointKey() != null || !isRequireAltNum())
			{
				altNumCombo.setVisible(true);
				altNumLabel.setVisible(true);
				warningComp.setVisible(false);
				String altNum = getEndpointDisplayValue(ec.getAlternateEndpointKey());
				String[] altNumItems = altNumCombo.getItems();
				for (int i = 0; i < altNumItems.length; i++)
				{
					if (!altNumItems[i].equals(altNum))
					{
						continue;
					}
					altNumCombo.select(i);
					break;
				}
			}
			else
			{
				altNumCombo.select(0);
				altNumCombo.setVisible(true);
				altNumLabel.setVisible(true);
				warningComp.setVisible(true);
			}

			// Column 4 shows Anyone or a person's display name. A person is re-added at index 2,
			// and the raw caller string is taken from the row's condition, not from the display
			// text.
			st = conditionsTable.getItem(this.current_index).getText(4);

			if (callerIDCombo.getItemCount() >= 3)
			{
				callerIDCombo.remove(2);
			}

			if (!st.equals(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anyone))
			{
				callerIDCombo.add(st);
				callerIDCombo.select(2);
				callerID = ((SUTEndpointCondition) conditionsTable.getItem(this.current_index).getData("condition")).getCaller();
			}
			else
			{
				callerIDCombo.select(0); //Anyone
				callerID = "";
			}

			// The same applies to the time range in column 5; timespan keeps the raw stored range
			// that is used when saving.
			st = conditionsTable.getItem(this.current_index).getText(5);

			if (dayTimeCombo.getItemCount() >= 3)
			{
				dayTimeCombo.remove(2);
			}

			if (!st.equals(com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anytime))
			{
				dayTimeCombo.add(st);
				dayTimeCombo.select(2);
				timespan = ((SUTEndpointCondition) conditionsTable.getItem(this.current_index).getData("condition")).getTimerange();
			}
			else
			{
				dayTimeCombo.select(0); //Anytime
			}

			// Permanent rules keep their conditions fixed, while non-default rules get full
			// editing.
			boolean isDef = ((SUTEndpointCondition) this.allconditions.get(this.current_index)).isDefault();
			if (!isDef)
			{ // editing a non-default rule
				editRuleGroup.setText(Messages.label_edit_rule);
				// Enable components
				removeBtn.setEnabled(true);
				// Up is disabled for the first rule. Down is disabled for the rule just above the
				// last one, which keeps the last rule in place.
				if (this.current_index == 0)
				{
					upBtn.setEnabled(false);
				}
				else
				{
					upBtn.setEnabled(true);
				}
				if (this.current_index == this.rule_size - 2)
				{
					downBtn.setEnabled(false);
				}
				else
				{
					downBtn.setEnabled(true);
				}
				statusCombo.setEnabled(true);
				// Offline rules cannot choose a location.
				if (isSelectedStatusOffline())
				{
					locationCombo.setEnabled(false);
				}
				else
				{
					locationCombo.setEnabled(true);
				}
				callerIDCombo.setEnabled(true);
				dayTimeCombo.setEnabled(true);
				resultCombo.setEnabled(true);
				backup1Combo.setEnabled(true);
				backup2Combo.setEnabled(backup1Combo.getSelectionIndex() > 0);
				altNumCombo.setEnabled(true);
			}
			else
			{ // editing a default rule
				editRuleGroup.setText(Messages.label_permanent_rule);
				// Disable components
				removeBtn.setEnabled(false);
				upBtn.setEnabled(false);
				downBtn.setEnabled(false);
				statusCombo.setEnabled(false);
				locationCombo.setEnabled(false);
				callerIDCombo.setEnabled(false);
				dayTimeCombo.setEnabled(false);

				// The numbers of a permanent rule can be changed only when the service allows it
				// and number changes or several endpoints are possible.
				if (STICallServiceProvider.getInstance().isAllowPermanentRuleChanges() && multipleEndpointsAllowed)
				{
					// Numbers of the default rule can still be changed
					resultCombo.setEnabled(true);
					backup1Combo.setEnabled(true);
					backup2Combo.setEnabled(backup1Combo.getSelectionIndex() > 0);
					altNumCombo.setEnabled(true);
				}
				else
				{
					resultCombo.setEnabled(false);
					altNumCombo.setEnabled(false);
					backup1Combo.setEnabled(false);
					backup2Combo.setEnabled(false);
				}
			}

			// Display edit rule box
			editRuleGroup.setVisible(true);
			break;
		// The default branch also handles any unknown mode value.
		case NO_MODE:
		default:
			// deselect field used for highlighting
			removeSelectionColor(this.current_index);
			conditionsTable.deselectAll();
			// Clear the current index
			this.current_index = -1;

			// Set combo values to default and enable them
			statusCombo.select(0); //"Any"
			locationCombo.setEnabled(true);
			// Index 0 here is the first location in sorted order, unlike ADD_MODE, which selects
			// Anywhere.
			locationCombo.select(0);
			callerIDCombo.select(0); //"Anyone"
			dayTimeCombo.select(0); //"Anytime"
			resultCombo.select(0);
			resultCombo.setEnabled(true);
			backup1Combo.select(0); //Not Applicable
			backup1Combo.setEnabled(true);
			backup2Combo.select(0); //Not Applicable
			backup2Combo.setEnabled(false);
			altNumCombo.select(0); //"Select Alternate Number..."
			altNumCombo.setEnabled(true);

			// Disable buttons
			removeBtn.setEnabled(false);
			upBtn.setEnabled(false);
			downBtn.setEnabled(false);

			statusCombo.setEnabled(true);
			locationCombo.setEnabled(true);

			// Hide edit rule box
			editRuleGroup.setVisible(false);

			// Reset globals
			this.callerID = "";
			this.timespan = "";
			this.ringtime1 = "10";
			this.ringtime2 = "10";
			ConditionsPreferencePage.page.setErrorMessage(null);
			ConditionsPreferencePage.page.setValid(true);
		}
	}

	/**
	 * Deletes the selected rule and persists the change at once: the list replaces the manager's
	 * conditions, settings and rules are saved, and the preferred endpoint is recomputed.
	 * modeChange(NO_MODE) runs before the tree is rebuilt because it clears highlight colours on
	 * the row at current_index, which exists only in the old tree. If the last rule was removed
	 * and the tree rebuilt first, that index would lie past the last row.
	 */
	private void removeCurrentCondition()
	{

		if (this.current_index < 0)
		{
			return;
		}

		this.allconditions.remove(this.current_index);

		EndpointManager.clearConditions();
		EndpointManager.addConditions(this.allconditions);
		EndpointManager.saveSettings();
		STICallServiceProvider.getInstance().saveRules();
		EndpointManager.updatePreferredEndpoint();

		modeChange(NO_MODE);
		setUpConditionsTable();
	}

	/**
	 * Rebuilds the tree, refills all four device combos from the current endpoints, and then
	 * reselects the rule being edited, if any. refreshPage calls this so the page follows endpoint
	 * changes.
	 */
	private void setUpItems()
	{

		setUpConditionsTable();

		// Each combo is emptied first, so the keys written by populateDeviceCombo start at the
		// right index.
		resultCombo.removeAll();
		populateDeviceCombo(resultCombo, 1); // 1 = list all devices
		resultCombo.select(0);

		backup1Combo.removeAll();
		backup1Combo.add(Messages.RNA_no);
		populateDeviceCombo(backup1Combo, 0); // 0 = list all except computers
		backup1Combo.select(0);

		backup2Combo.removeAll();
		backup2Combo.add(Messages.RNA_no);
		populateDeviceCombo(backup2Combo, 0); // 0 = list all except computers
		backup2Combo.select(0);

		altNumCombo.removeAll();
		// The prompt sits at index 0, so device keys start at 1 and index 0 maps to no device.
		altNumCombo.add(Messages.select_alt_num, 0);
		populateDeviceCombo(altNumCombo, 0); // 0 = list all except computers
		// The new-number entry is added after the devices and stores no device, so
		// getSelectedDevice returns null for it.
		altNumCombo.add(SwtUtils.removeMnemonic(Messages.new_number)); 
		altNumCombo.select(0);

		// If we are editing some rule -> select that rule again, else do nothing
		if (this.current_index != -1)
			selectRow(this.current_index);
	}

	/**
	 * Appends each filtered endpoint to the combo and stores its descriptor under key_ plus its
	 * item index, for getSelectedDevice. A showComputers value of 1 keeps computers, and any other
	 * value drops them.
	 */
	private void populateDeviceCombo(Combo combo, int showComputers)
	{
		List<EndpointDescriptor> devices = getFilteredEndpoints();
		// Numbering continues after items already present; for example, after the single no-backup
		// item the first device is stored as key_1.
		int index = combo.getItemCount();
		for (int i = 0; i < devices.size(); i++)
		{
			EndpointDescriptor ed = devices.get(i);
			if (showComputers == 1 || !ed.isComputer())
			{
				// The text uses the label-and-number format when a label exists, the bare number
				// otherwise, and the description when no number exists. Edit mode finds items by
				// this text, so the format must match getEndpointDisplayValue.
				if (ed.getDisplayValue() != null)
				{
					if (ed.getLabel() != null && !ed.getLabel().trim().equals(""))
						combo.add(NLS.bind(Messages.preferred_device_display_format,
								ed.getLabel(), ed.getDisplayValue()));
					else
						combo.add(ed.getDisplayValue());
				}
				else
				{
					combo.add(ed.getDescription());
				}
				// remember the device under its combo index
				combo.setData(key_ + (index++), ed);
			}
		}
	}

	/**
	 * Clears the tree and refills it from allconditions after dropping expired rules. Each rule
	 * becomes a top-level item with column texts from getTableString and with row_num and
	 * condition data. Its first backup, second backup and alternate number become child items in
	 * that order, with their text in column 6. Rows start expanded, and default rules get a lock
	 * image in column 1.
	 */
	private void setUpConditionsTable()
	{
		this.conditionsTable.removeAll();

		// Expand and collapse stay disabled unless some rule has a first backup or an alternate
		// number.
		expandBtn.setEnabled(false);
		collapseBtn.setEnabled(false);

		// This must run before rule_size is read, because it can shrink allconditions and replace
		// it.
		removeExpiredConditions();

		this.rule_size = allconditions.size();

		// Create a row per condition with sub-elements for its additional numbers
		if (this.rule_size == 0)
		{
			return;
		}
		for (int i = 0; i < this.rule_size; i++)
		{
			SUTEndpointCondition ec = (SUTEndpointCondition) allconditions.get(i);

			TreeItem item = new TreeItem(conditionsTable, SWT.NONE);
			String item_text;
			// getColumnCount is 7 here, so getTableString is asked for columns 0 to 6.
			for (int j = 0; j < conditionsTable.getColumnCount(); j++)
			{
				item_text = getTableString(i, j);
				item.setText(j, item_text);
			}
			item.setData("row_num", i);
			item.setData("condition", ec);

			if (ec.getNoAnswerEndpointKey() != null)
			{
				TreeItem se = new TreeItem(item, SWT.NONE);
				se.setText(6, getEndpointDisplayValue(ec.getNoAnswerEndpointKey()));
			}
			if (ec.getNoAnswerEndpointKey2() != null)
			{
				TreeItem se = new TreeItem(item, SWT.NONE);
				se.setText(6, getEndpointDisplayValue(ec.getNoAnswerEndpointKey2()));
			}
			if (ec.getAlternateEndpointKey() != null)
			{
				TreeItem se = new TreeItem(item, SWT.NONE);
				se.setText(6, getEndpointDisplayValue(ec.getAlternateEndpointKey()));
			}
			if (ec.getNoAnswerEndpointKey() != null || ec.getAlternateEndpointKey() != null)
			{
				expandBtn.setEnabled(true);
				collapseBtn.setEnabled(true);
			}
			item.setExpanded(true);
			if (ec.isDefault())
			{
				ImageDescriptor img = Activator.getImageDescriptor("icons/ST_Lock.png");
				item.setImage(1, img.createImage());
			}
		}

		conditionsTable.layout();
	}

	/**
	 * Returns the text of one tree cell for rule rowNum; an unknown column number returns null.
	 */
	private String getTableString(int rowNum, int colNum)
	{
		String colvalue = null;

		SUTEndpointCondition condition = (SUTEndpointCondition) allconditions.get(rowNum);

		switch (colNum)
		{
		case 0:
			// Row numbers are 1-based; for example, row 0 shows 1.
			colvalue = Integer.toString(rowNum + 1);
			break;
		case 1:
			colvalue = "";
			break;
		case 2: //status - 0:any, 1:offline, 2:available, 3:away, 4:meeting, 5:DND, 6:online, 7:mobile preferred
			int status = condition.getStatus();
			colvalue = getDisplayStatus(status);
			break;
		case 3:
			colvalue = getDisplayLocationName(condition.getLocationName());
			break; //location
		case 4:
			colvalue = parseCaller(condition.getCaller());
			break; //caller
		case 5:
			// The time range text is followed by the rule's short time zone name, or by nothing
			// when the rule has no range.
			colvalue = parseTimespan(condition.getTimerange()).trim() + parseTimeZone(condition);
			break; //timestamp
		case 6:
			colvalue = getEndpointDisplayValue(condition.getPreferredEndpointKey());
			break; //result
		}
		return colvalue;
	}


	/**
	 * Does nothing; all setup happens in the constructor and in createContents.
	 */
	public void init(IWorkbench workbench)
	{
		//noop
	}

	// Apply is pressed
	@Override
	public void performApply()
	{
		// Apply saves the edit and returns to NO_MODE on success. On failure, focus goes to the
		// preferred number combo and the edit stays open.
		if (savePrefs())
			modeChange(NO_MODE);
		else
			resultCombo.setFocus();

	}

	/**
	 * Writes the edit group into allconditions and persists the whole list. Returns true when
	 * there is nothing to save, when the user declines to replace a duplicate rule, or after a
	 * successful save. Returns false when an alternate number is missing or validation fails,
	 * which keeps the page open.
	 */
	private boolean savePrefs()
	{
		if (this.currentMode == NO_MODE || !editRuleGroup.isVisible())
			return true;
		// A visible alternate number combo means one is required, and neither the prompt nor the
		// new-number entry is a device.
		if (altNumCombo.isVisible()
				&& (altNumCombo.getSelectionIndex() == 0 || isNewNumberItem(altNumCombo.getText())))
		{
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.routing_calls, Messages.select_alt_num2);
			return false;
		}
		SUTEndpointCondition newec;

		String selectedLocation = this.locationCombo.getItem(this.locationCombo.getSelectionIndex());

		// Stored rules use the fixed ANY_LOCATION_VALUE rather than the localized Anywhere text.
		if (selectedLocation.equals(ANY_LOCATION_TEXT))
		{
			selectedLocation = ANY_LOCATION_VALUE;
		}

		// Index 0 (Anyone) or 1 (the lookup entry) means there is no caller filter.
		if (this.callerIDCombo.getSelectionIndex() < 2)
		{
			this.callerID = null;
		}

		// Current offset of the user's time zone in milliseconds; it is used only as part of the
		// duplicate key.
		TimeZone tz = TimeZone.getTimeZone(STICallServiceProvider.getInstance().getUserTimezoneId());
		int offset = tz.getOffset(System.currentTimeMillis());

		// Without a specific range the offset is zeroed too, so such keys end in _0 whatever the
		// zone.
		if (this.dayTimeCombo.getSelectionIndex() < 2)
		{
			this.timespan = null;
			offset = 0;
		}

		int duplicateRowIdx = -1;
		int ruleSize = this.allconditions.size();
		// The duplicate check is skipped when editing a permanent rule. The key has the form
		// location_status_caller_timespan_offset, and Java writes a null caller or timespan as the
		// text null. Other permanent rules and the rule being edited are never counted as
		// duplicates.
		if (this.currentMode != 2 || !((SUTEndpointCondition) this.allconditions.get(this.current_index)).isDefault())
		{
			String condition_key = selectedLocation + "_" + getStatusComboValue() + "_" + this.callerID + "_" + this.timespan + "_" + offset;
			for (int i = 0; i < ruleSize; i++)
			{
				if (i == this.current_index)
				{
					continue;
				}
				if (((SUTEndpointCondition) this.allconditions.get(i)).isDefault())
				{
					continue;
				}
				if (!((SUTEndpointCondition) this.allconditions.get(i)).getKey().equals(condition_key))
				{
					continue;
				}
				duplicateRowIdx = i;
				break;
			}
			// Declining the replacement returns true without saving, so Apply and OK still close
			// the edit.
			if (duplicateRowIdx != -1 && !MessageDialog.openQuestion(null, Messages.replace_rule_title,
					NLS.bind(Messages.replace_rule, duplicateRowIdx + 1)))
			{
				return true;
			}
		}

		switch (this.currentMode)
		{
		// A new rule is built from the combos and either replaces the duplicate in place or is
		// inserted before the last rule.
		case ADD_MODE: // Create new condition
			try
			{
				newec = new SUTEndpointCondition(getStatusComboValue(),
						selectedLocation, getSelectedDeviceKey(resultCombo), null);
				newec.setCaller(this.callerID);
				newec.setTimerange(this.timespan);

				// ringtime1 is stored only together with a first backup.
				if (backup1Combo.getSelectionIndex() > 0)
				{
					newec.setNoAnswerEndpointKey(getSelectedDeviceKey(backup1Combo));
					newec.setNoAnswerSeconds(new Integer(ringtime1));
				}

				// A second backup is stored only when a first backup is also set.
				if (backup1Combo.getSelectionIndex() > 0 && backup2Combo.getSelectionIndex() > 0)
				{
					newec.setNoAnswerEndpointKey2(getSelectedDeviceKey(backup2Combo));
					newec.setNoAnswerSeconds2(new Integer(ringtime2));
				}

				// The alternate number counts only while its combo is shown.
				if (altNumCombo.isVisible() && altNumCombo.getSelectionIndex() > 0)
				{
					newec.setAlternateEndpoint(getSelectedDeviceKey(altNumCombo));
				}

				if (duplicateRowIdx != -1)
				{ // Replace the existing one
					this.allconditions.remove(duplicateRowIdx);
					this.allconditions.add(duplicateRowIdx, newec);
				}
				else
				{
					// The new rule goes before the last rule. For example, with 4 rules it goes to
					// index 3 and the former last rule moves to 4; an empty list takes it at 0.
					this.allconditions.add(ruleSize == 0 ? 0 : ruleSize - 1,
							newec);
				}
			}
			catch (IllegalArgumentException e)
			{
				// If the condition cannot be built, the error is logged and nothing is added, but
				// the save below still runs.
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e.getMessage());
			}
			break;
		case EDIT_MODE: // Edit existing condition
			// Editing changes the selected condition object in place; when a duplicate exists,
			// that other rule is removed from the list.
			newec = (SUTEndpointCondition) this.allconditions.get(this.current_index);
			newec.setStatus(getStatusComboValue());
			newec.setLocationName(selectedLocation);
			newec.setCaller(this.callerID);
			newec.setTimerange(this.timespan);

			if (duplicateRowIdx != -1)
			{ // Replace the existing one
				this.allconditions.remove(duplicateRowIdx);
			}

			newec.setPreferredEndpoint(getSelectedDeviceKey(resultCombo));

			if (backup1Combo.getSelectionIndex() > 0)
			{
				newec.setNoAnswerEndpointKey(getSelectedDeviceKey(backup1Combo));
				newec.setNoAnswerSeconds(new Integer(ringtime1));
			}
			else
			{
				// Clearing a backup resets its ring time to 10 seconds.
				newec.setNoAnswerEndpointKey(null);
				newec.setNoAnswerSeconds(10);
			}


			if (backup1Combo.getSelectionIndex() > 0
					&& backup2Combo.getSelectionIndex() > 0)
			{
				newec.setNoAnswerEndpointKey2(getSelectedDeviceKey(backup2Combo));
				newec.setNoAnswerSeconds2(new Integer(ringtime2));
			}
			else
			{
				newec.setNoAnswerEndpointKey2(null);
				newec.setNoAnswerSeconds2(10);
			}

			if (altNumCombo.isVisible() && altNumCombo.getSelectionIndex() > 0)
			{
				newec.setAlternateEndpoint(getSelectedDeviceKey(altNumCombo));
			}
			else
			{
				newec.setAlternateEndpoint(null);
			}
			break;
		case NO_MODE:
		default:
			break;
		}

		// The save is rejected when isSutSoftphone holds for the first or second backup of any
		// rule. allconditions already holds the change at this point, but nothing is persisted.
		if (!isAllRulesValid())
		{
			MessageDialog.openError(Display.getCurrent().getActiveShell(),
					Messages.routing_calls, Messages.error);
			return false;
		}

		// Save the modified list of conditions
		EndpointManager.clearConditions();
		// The manager's conditions are replaced by the whole list in page order. Rules and
		// settings are saved and the preferred endpoint is recomputed before the list is reloaded
		// from the manager.
		EndpointManager.addConditions(this.allconditions);
		STICallServiceProvider.getInstance().saveRules();
		EndpointManager.saveSettings(false, 0);
		EndpointManager.updatePreferredEndpoint();

		// Reload the table
		this.allconditions = EndpointManager.getConditions();

		// The tree is rebuilt from the reloaded list, which also drops expired rules.
		setUpConditionsTable();

		return true;
	}

	/**
	 * OK saves the same way Apply does. Only on success does the page drop its static and
	 * PreferencesUtil registrations and let the dialog close.
	 */
	@Override
	public boolean performOk()
	{
		if (savePrefs())
		{
			page = null;
			PreferencesUtil.setCallRoutingPreferencePage(null);
			return true;
		}
		return false;
	}

	/**
	 * Cancel only unregisters the page, so unsaved edits are dropped; rules removed or saved
	 * earlier stay saved.
	 */
	@Override
	public boolean performCancel()
	{
		PreferencesUtil.setCallRoutingPreferencePage(null);
		return true;
	}

	// If we are editing a non-default rule and perform default, call this to clear controls
	public void performDefaults()
	{
		// Restoring defaults only clears and hides the edit group; saved rules are left untouched.
		modeChange(NO_MODE);
	}

	/**
	 * Works through the static page, so it acts on the open page whichever instance it is called
	 * on, and does nothing after performOk has cleared the reference.
	 */
	public void refreshPage()
	{
		if (page != null)
			page.setUpItems();
	}

	/**
	 * Maps the stored any-location value to its display text; other names, and null, pass through
	 * unchanged.
	 */
	private String getDisplayLocationName(String locationName)
	{
		if (locationName != null)
		{
			if (locationName.equals(ANY_LOCATION_VALUE))
			{
				return ANY_LOCATION_TEXT;
			}
		}
		return locationName;
	}

	/**
	 * Maps a numeric status to its localized text, using the codes listed in getTableString; any
	 * other value shows as unknown. getStatusComboValue does the reverse mapping.
	 */
	private String getDisplayStatus(int status)
	{
		String result = Messages.status_unknown;
		switch (status)
		{
		case 6:
			result = Messages.status_online;
			break; //online
		case 2:
			result = Messages.status_available;
			break; //available
		case 3:
			result = Messages.status_away;
			break; //away
		case 7:
			result = Messages.status_mobile_any;
			break; //mobile preferred
		case 4:
			result = Messages.status_meeting;
			break; //meeting
		case 5:
			result = Messages.status_dnd;
			break; //DND
		case 1:
			result = Messages.status_offline;
			break; //offline
		case 0:
			result = Messages.status_any;
			break; //any
		}
		return result;
	}

	/**
	 * Compares the selected item's text, because item positions depend on which statuses are
	 * offered.
	 */
	private boolean isSelectedStatusOffline()
	{
		int selectionIndex = this.statusCombo.getSelectionIndex();
		String selectedText = statusCombo.getItem(selectionIndex);
		return Messages.status_offline.equals(selectedText);
	}

	private boolean isSelectedStatusMobile()
	{
		int selectionIndex = this.statusCombo.getSelectionIndex();
		String selectedText = statusCombo.getItem(selectionIndex);
		return Messages.status_mobile_any.equals(selectedText);
	}

	/**
	 * Display text for an endpoint key, formatted like the device combo items so that the texts
	 * can be compared; an unknown key gives an empty string.
	 */
	private String getEndpointDisplayValue(String key)
	{
		String result = "";
		EndpointDescriptor ed = EndpointManager.getEndpoint(key);
		if (ed != null)
		{
			if (ed.getLabel() != null && !ed.getLabel().trim().equals(""))
				result = NLS.bind(Messages.preferred_device_display_format,
						ed.getLabel(), ed.getDisplayValue());
			else
				result = ed.getDisplayValue();
		}
		return result;
	}

	/**
	 * Decides whether an alternate number is needed: only for status any (0), offline (1) or
	 * mobile preferred (7), and only when the last device in the ringing chain is a computer. For
	 * example, a computer as preferred number with no backup needs one. A computer as first backup
	 * followed by a phone as second backup does not, but a phone as first backup with a computer
	 * as second backup does.
	 */
	private boolean isRequireAltNum()
	{
		boolean res = false;
		int selectedStatus = getStatusComboValue();

		if (selectedStatus == 0 || selectedStatus == 1 || selectedStatus == 7)
			if (backup1Combo.getSelectionIndex() == 0)
			{
				if (getSelectedDevice(resultCombo).isComputer())
					res = true;
			}
			else
			{
				if (getSelectedDevice(backup1Combo).isComputer())
				{
					if (backup2Combo.getSelectionIndex() != 0
							&& !getSelectedDevice(backup2Combo).isComputer())
						res = false;
					else
						res = true;
				}
				else
				{
					if (backup2Combo.getSelectionIndex() > 0
							&& getSelectedDevice(backup2Combo).isComputer())
						res = true;
					else
						res = false;
				}
			}

		return res;
	}

	/**
	 * Turns a stored time range into display text; null or empty means anytime. A leading 1 marks
	 * a weekly range: characters 1 to 7 are day flags M, T, W, H, F, S and U for Monday to Sunday,
	 * any other character skips that day, and an optional 8 digits give the start and end hours
	 * and minutes. Otherwise characters 1 to 8 and 9 to 16 are the start and end dates as
	 * yyyyMMdd, optionally followed by 8 time digits.
	 */
	public static String parseTimespan(String timespan)
	{

		if (timespan == null || timespan.equals(""))
		{
			return com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anytime;
		}

		SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat dateFormatter = TimeFrameDialog.getSimpleDateFormat();

		//Get the separator format
		String sepTo = com.ibm.collaboration.realtime.telephony.sti.strings.Messages.separator_range;
		String sepTime = com.ibm.collaboration.realtime.telephony.sti.strings.Messages.separator_time;
		StringBuffer dateStr = new StringBuffer();

		try
		{
			// For example, 1M-W-F--08301700 becomes the Mon, Wed and Fri texts, each followed by a
			// space, then 08, the time separator, 30, the range separator, 17, the time separator
			// and 00.
			if (timespan.substring(0, 1).equals("1"))//weekly range
			{
				dateStr.append(timespan.substring(1, 2).equals("M") ? com.ibm.collaboration.realtime.telephony.sti.strings.Messages.Mon + ws
						: "");
				dateStr.append(timespan.substring(2, 3).equals("T") ? com.ibm.collaboration.realtime.telephony.sti.strings.Messages.Tue + ws
						: "");
				dateStr.append(timespan.substring(3, 4).equals("W") ? com.ibm.collaboration.realtime.telephony.sti.strings.Messages.Wed + ws
						: "");
				dateStr.append(timespan.substring(4, 5).equals("H") ? com.ibm.collaboration.realtime.telephony.sti.strings.Messages.Thu + ws
						: "");
				dateStr.append(timespan.substring(5, 6).equals("F") ? com.ibm.collaboration.realtime.telephony.sti.strings.Messages.Fri + ws
						: "");
				dateStr.append(timespan.substring(6, 7).equals("S") ? com.ibm.collaboration.realtime.telephony.sti.strings.Messages.Sat + ws
						: "");
				dateStr.append(timespan.substring(7, 8).equals("U") ? com.ibm.collaboration.realtime.telephony.sti.strings.Messages.Sun + ws
						: "");
				if (timespan.length() > 8)
				{
					dateStr.append(timespan.substring(8, 10));
					dateStr.append(sepTime);
					dateStr.append(timespan.substring(10, 12));
					dateStr.append(sepTo);
					dateStr.append(timespan.substring(12, 14));
					dateStr.append(sepTime);
					dateStr.append(timespan.substring(14, 16));
				}
			}
			else
			{ //date range
				// Dates are parsed as yyyyMMdd and shown in TimeFrameDialog's date format; a parse
				// failure turns the whole text into anytime.
				Date date1 = dateParser.parse(timespan.substring(1, 9));
				Date date2 = dateParser.parse(timespan.substring(9, 17));
				dateStr.append(dateFormatter.format(date1));
				dateStr.append(sepTo);
				dateStr.append(dateFormatter.format(date2));
				// Here a space separates the dates from the times, unlike the weekly form, where
				// the day list already ends in a space.
				if (timespan.length() > 17)
				{
					dateStr.append(ws);
					dateStr.append(timespan.substring(17, 19));
					dateStr.append(sepTime);
					dateStr.append(timespan.substring(19, 21));
					dateStr.append(sepTo);
					dateStr.append(timespan.substring(21, 23));
					dateStr.append(sepTime);
					dateStr.append(timespan.substring(23, 25));
				}
			}
		}
		catch (ParseException e)
		{
			return com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anytime;
		}

		return dateStr.toString();
	}

	/**
	 * Short name of the rule's time zone, led by a space, or empty when there is no range.
	 * Daylight time is judged for the current moment, not for the range.
	 */
	public static String parseTimeZone(SUTEndpointCondition ec)
	{
		String tzStr = "";
		String timerange = ec.getTimerange();

		if (timerange != null)
		{
			TimeZone tz = TimeZone.getTimeZone(ec.getTimeZoneId());
			boolean isDST = tz.inDaylightTime(new Date());
			tzStr = ws + tz.getDisplayName(isDST, TimeZone.SHORT, Locale.getDefault());
		}
		return tzStr;
	}

	/**
	 * Display text for a stored caller. A pid: value holds an id, then ::, then a second part;
	 * both are passed to PeopleUtil.getPerson, so pid:abc::xyz looks up abc and xyz. A name from
	 * the contact list wins over the person's own name. Other non-empty strings are shown as they
	 * are, and null or empty means anyone.
	 */
	public static String parseCaller(String callerStr)
	{

		if (callerStr == null || callerStr.equals(""))
		{
			return com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anyone;
		}

		String outStr;
		if (callerStr.startsWith("pid:"))
		{
			int pidIdx = "pid:".length();
			int genIdx = callerStr.indexOf("::");
			Person p = PeopleUtil.getPerson(callerStr.substring(pidIdx, genIdx), callerStr.substring(genIdx + 2));
			// try to find Person in contacts list
			Contact contact = ContactMgr.getInstance().getContact(p);
			// use the name from the contacts list
			if (contact != null)
			{
				p.setDisplayName(contact.getName());
			}

			outStr = p != null ? p.getDisplayName() : com.ibm.collaboration.realtime.telephony.sti.strings.Messages.anyone;
		}
		else
		{
			outStr = callerStr;
		}
		return outStr;
	}

	/**
	 * The combo item was added with its mnemonic removed, so the message is stripped the same way
	 * before comparing.
	 */
	private static boolean isNewNumberItem(String selectedText)
	{
		String menuItemTxt = Messages.new_number;
		return SwtUtils.removeMnemonic(menuItemTxt).equals(selectedText);
	}

	/**
	 * Asks the enclosing preference dialog to switch to the preferred numbers page. The switch is
	 * queued with asyncExec so that it runs after the current selection event. setCurrentPageId is
	 * found by reflection, and any failure is logged while the dialog stays on this page. Outside
	 * a PreferenceDialog nothing happens.
	 */
	private void displayPreferredNumbersPreferences()
	{

		Runnable setPreferencePageId = new Runnable()
		{
			public void run()
			{
				// If this preference page is being shown in a dialog => set the Preferred Numbers preference page as selected
				IPreferencePageContainer con = getContainer();
				if (con instanceof PreferenceDialog)
				{
					Class pageContainerClass = con.getClass();
					try
					{
						Method m;
						m = pageContainerClass.getMethod("setCurrentPageId", PARMS_1_STRING); //$NON-NLS-1$
						if (m != null)
						{
							m.invoke(con, (Object) preferredNumberPreferencePageId);
						}
					}
					catch (Throwable e)
					{
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, e.getMessage());
					}
				}
			}
		};
		DisplayLoop.getDisplay().asyncExec(setPreferencePageId);
	}

	/**
	 * Maps the status combo's text to the numeric code stored in rules; for example, online gives
	 * 6 and offline gives 1. Text that matches no status gives -1.
	 */
	private int getStatusComboValue()
	{
		String text = statusCombo.getText();
		int result = -1;

		if (Messages.status_any.equals(text))
		{
			result = 0;
		}
		else if (Messages.status_online.equals(text))
		{
			result = 6;
		}
		else if (Messages.status_available.equals(text))
		{
			result = 2;
		}
		else if (Messages.status_away.equals(text))
		{
			result = 3;
		}
		else if (Messages.status_meeting.equals(text))
		{
			result = 4;
		}
		else if (Messages.status_dnd.equals(text))
		{
			result = 5;
		}
		else if (Messages.status_offline.equals(text))
		{
			result = 1;
		}
		else if (Messages.status_mobile_any.equals(text))
		{
			result = 7;
		}

		return result;
	}

	/**
	 * Selects rule crtSelectIndex the way a click would: it restores colours on the previous rule,
	 * highlights the rule's children and loads the rule in EDIT_MODE. setUpItems uses it to
	 * restore the selection, and the arrow-down handler uses it to move between rules.
	 */
	private void selectRow(int crtSelectIndex)
	{
		this.removeSelectionColor(this.previous_index);
		TreeItem titem = conditionsTable.getItem(crtSelectIndex);
		TreeItem parent;
		if (titem.getParentItem() == null)
		{
			parent = titem;
		}
		else
		{
			parent = titem.getParentItem();
		}
		this.current_index = ((Integer) parent.getData("row_num")).intValue();
		this.previous_index = this.current_index;
		conditionsTable.setSelection(parent);
		TreeItem[] items = parent.getItems();
		for (int i = 0; i < items.length; i++)
		{
			items[i].setBackground(conditionsTable.getDisplay()
					.getSystemColor(SWT.COLOR_LIST_SELECTION));
			items[i].setForeground(conditionsTable.getDisplay()
					.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		}
		modeChange(EDIT_MODE);
	}

	/**
	 * Gives the children of rule selectIndex the normal list colours again; -1 means no rule and
	 * is ignored.
	 */
	private void removeSelectionColor(int selectIndex)
	{
		if (selectIndex != -1)
		{
			TreeItem table_item = conditionsTable.getItem(selectIndex);
			TreeItem[] t = table_item.getItems();
			if (t != null)
			{
				for (int i = 0; i < t.length; i++)
				{
					t[i].setBackground(conditionsTable.getDisplay()
							.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					t[i].setForeground(conditionsTable.getDisplay()
							.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				}
			}
		}
	}

	/**
	 * The endpoints to display, minus those for which isNonSutEndpoint holds. Each descriptor is
	 * cast to EndpointDescriptorInternal, so any other kind would throw ClassCastException.
	 */
	private List<EndpointDescriptor> getFilteredEndpoints()
	{
		List<EndpointDescriptor> eds = EndpointManager.getEndpointsToDisplay();
		List<EndpointDescriptor> newEds = new ArrayList<EndpointDescriptor>(
				eds.size());
		for (EndpointDescriptor ed : eds)
		{
			if (((EndpointDescriptorInternal) ed).isNonSutEndpoint())
				// this is not for SUT use
				continue;
			newEds.add(ed);
		}
		return newEds;
	}

	/**
	 * True when any two number combos hold the same device; the alternate number joins the
	 * comparison only while it is shown. Entries without a device, such as no-backup or the
	 * prompt, never match.
	 */
	private boolean isDupDeviceInUse()
	{
		if (isSameDevice(resultCombo, backup1Combo)
				|| isSameDevice(resultCombo, backup2Combo)
				|| isSameDevice(backup1Combo, backup2Combo))
			return true;
		else if (altNumCombo.isVisible()
				&& (isSameDevice(resultCombo, altNumCombo)
						|| isSameDevice(backup1Combo, altNumCombo) || isSameDevice(
							backup2Combo, altNumCombo)))
			return true;
		else
			return false;
	}

	/**
	 * Two devices count as the same when their keys are equal or they share a non-empty address
	 * URI; for example, two devices with different keys but the same URI count as one.
	 */
	private boolean isSameDevice(Combo cb1, Combo cb2)
	{
		EndpointDescriptor dev1 = getSelectedDevice(cb1);
		if (dev1 == null)
			return false;
		EndpointDescriptor dev2 = getSelectedDevice(cb2);
		if (dev2 == null)
			return false;
		// Devices match either by key or by address URI. Two devices that both have no URI do not
		// match by address.
		if (dev1.getKey().equals(dev2.getKey()))
			return true;
		// devices with the same address are treated as the same device
		String uri1 = dev1.getAddressUri() != null ? dev1.getAddressUri() : "";
		String uri2 = dev2.getAddressUri() != null ? dev2.getAddressUri() : "";
		if (uri1.length() > 0 && uri1.equals(uri2))
			return true;
		return false;
	}

	/**
	 * Endpoint key of the selected device, or null for an entry without a device.
	 */
	private String getSelectedDeviceKey(Combo c)
	{
		EndpointDescriptor ed = getSelectedDevice(c);
		return ed == null ? null : ed.getKey();
	}

	/**
	 * Reads the descriptor that populateDeviceCombo stored under key_ plus the selection index; no
	 * selection, or an entry without a device, gives null.
	 */
	private EndpointDescriptor getSelectedDevice(Combo combo)
	{
		int index = combo.getSelectionIndex();
		if (index < 0)
			return null;
		return (EndpointDescriptor) combo.getData(key_ + index);
	}

	/**
	 * True only for ranges starting with 3 whose end has passed in the user's time zone. The end
	 * date is characters 9 to 16, and the end time is characters 21 to 24 when the range is 25
	 * characters long, else 2359. Weekly ranges, a missing range and unparsable ranges never
	 * expire.
	 */
	private boolean isConditionExpired(SUTEndpointCondition condition)
	{
		long userTimeMillis;
		if (condition.getTimerange() != null)
		{
			Date date = new Date(); //now
			String timerange = condition.getTimerange();

			// offset1 is the user's zone offset and offset2 the default zone's offset. The end
			// time is parsed in the default zone, so adding offset2 - offset1 reads it as
			// user-zone time.
			TimeZone tz = TimeZone.getTimeZone(STICallServiceProvider.getInstance().getUserTimezoneId());
			int offset1 = tz.getOffset(System.currentTimeMillis());

			tz = TimeZone.getDefault();
			int offset2 = tz.getOffset(date.getTime());

			SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmm");
			if (timerange.charAt(0) == '3')
			{
				String date2 = timerange.substring(9, 17);
				String time2 = "2359";
				if (timerange.length() == 25)
				{
					time2 = timerange.substring(21, 25);
				}
				try
				{
					Date date02 = dateParser.parse(date2 + time2);

					// For example, with the user's zone one hour ahead of the default zone, an end
					// 30 minutes away gives 1,800,000 - 3,600,000, which is below 0, so the rule
					// counts as expired.
					userTimeMillis = date02.getTime() - date.getTime() + offset2 - offset1;
					if (userTimeMillis < 0)
					{
						return true;
					}
				}
				catch (ParseException e)
				{

				}
			}
		}
		return false;
	}

	/**
	 * Drops expired rules from EndpointManager and from the list. When any were found, it saves
	 * and reloads the list from the manager.
	 */
	private void removeExpiredConditions()
	{
		SUTEndpointCondition condition;

		// Indices are collected in rising order during the scan.
		Vector<Integer> expiredConditions = new Vector<Integer>();
		int count = 0;
		int i = 0;
		for (i = 0; i < allconditions.size(); i++)
		{
			condition = (SUTEndpointCondition) allconditions.get(i);
			if (isConditionExpired(condition))
			{
				expiredConditions.add(count, Integer.valueOf(i));
				count++;
				EndpointManager.removeCondition(condition.getKey());
			}
		}

		if (expiredConditions.size() > 0)
		{
			// Removing from the end keeps earlier indices valid. For example, with rules 1 and 3
			// expired, removing 3 first leaves 1 in place, while removing 1 first would shift the
			// other rule to index 2.
			for (i = expiredConditions.size() - 1; i >= 0; i--)
			{
				int idx = expiredConditions.get(i).intValue();
				allconditions.remove(idx);
			}
			EndpointManager.saveSettings();
			STICallServiceProvider.getInstance().saveRules();
			// After saving, the manager's list becomes the working list.
			allconditions = EndpointManager.getConditions();
		}
	}

	/**
	 * Checks the first and second backup of every rule and fails when isSutSoftphone holds for any
	 * of them; savePrefs then shows an error and keeps the page open.
	 */
	private boolean isAllRulesValid()
	{
		SUTEndpointCondition ec;
		EndpointDescriptor ed1 = null;
		EndpointDescriptor ed2 = null;

		for (int i = 0; i < this.allconditions.size(); i++)
		{
			ec = (SUTEndpointCondition) this.allconditions.get(i);

			if (ec.getNoAnswerEndpointKey() != null)
				ed1 = EndpointManager.getEndpoint(ec.getNoAnswerEndpointKey());
			if (ec.getNoAnswerEndpointKey2() != null)
				ed2 = EndpointManager.getEndpoint(ec.getNoAnswerEndpointKey2());

			if ((ed1 != null && ed1.isSutSoftphone()) || (ed2 != null && ed2.isSutSoftphone()))
				return false;
		}

		return true;
	}
}
