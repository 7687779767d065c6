/*
 * Shows the user's saved call endpoints in a tree and lets the user add, edit or remove them,
 * including how many seconds a call rings before it moves on. The constructor copies endpoints
 * from EndpointManager into the userEndpoints and systemEndpoints vectors, and updateTable turns
 * those vectors into rows that carry their descriptor and row index. Row selection and the Add and
 * Remove buttons call modeChange, which fills the editing fields and uses a StackLayout to show
 * either the phone group or the computer group. savePrefs reads and checks those fields, updates
 * the cached vectors or the selected descriptor, then pushes additions, removals and changes to
 * EndpointManager and saves. The mode, the selected index and the pending-change flags are shared
 * across these methods, and createContents must run before any method that touches widgets.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.NumberFormatIncorrectDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.widgets.PhoneNumberHelperLink;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.Normalizer;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Registered with PreferencesUtil for its whole lifetime so that other pages, such as the call
 * routing page, can reach it.
 */
public class PreferredNumbersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(PreferredNumbersPreferencePage.class.getPackage().getName());
	
	/**
	 * Modes
	 */
	private static final int DEFAULT_MODE = 0; // Showing saved numbers, no editing fields shown
	/**
	 * current_mode holds one of these three values. modeChange treats DEFAULT_MODE, and any other
	 * value, through its default branch.
	 */
	private static final int ADD_MODE = 1;     // Show empty fields for new number
	private static final int EDIT_MODE = 2;    // Show fields with values for existing number.
	
	/**
	 * Constants for RNA delay
	 */
	private static final int MIN_SECONDS = 1;
	/**
	 * isValidSeconds accepts 1 to 25 inclusive, and the constructor lowers any stored ring time
	 * above 25 to this maximum.
	 */
	private static final int MAX_SECONDS = 25;
	
	/**
	 * Key for EndpointDescriptor data on TreeItem objects
	 */
	private static final String ENDPOINT_DATA_KEY = "EndpointDescriptor";
	
	/**
	 * Key for row index on TreeItem objects
	 */
	private static final String ROW_INDEX = "row_index";
	
	/**
	 * Components
	 */
	private Tree numbersTable;
	private Button btnAdd;
	private Button btnRemove;
	/**
	 * Mirrors the last value passed to setValid. savePrefs refuses to save while it is false, so
	 * an error raised by a key listener also blocks OK and Apply.
	 */
	private boolean isNumberValid = true;
	
	private Text phoneNumberText;
	private Group phoneGroup;
	private Text rnaPhone;
	private Button _videoSupportCheckBox;
	private Text _phoneTypeTextField;
	/**
	 * True while the phone type field shows the grey example text. The focus listener clears the
	 * text once and then sets this to false.
	 */
	boolean _isPhoneExample = true;	
	private Composite _deviceNotSupportedComposite;
	private Text _deviceNotSupportText;
	private Group computerGroup;
	private Composite editComp;
	private Text rnaComputer;
	private StackLayout stackLayout;
	
	/**
	 * Current mode
	 */
	private int current_mode = DEFAULT_MODE;
	
	/**
	 * Cached copies of the endpoints from the endpoint manager
	 */
	private final Vector<EndpointDescriptor> userEndpoints = new Vector<EndpointDescriptor>();
	/**
	 * Endpoints that are not user-defined. updateTable lists them after the user endpoints, so
	 * their rows always come below the user rows.
	 */
	private final Vector<EndpointDescriptor> systemEndpoints = new Vector<EndpointDescriptor>();

	/**
	 * The currently selected index of the contact list.
	 */
	private int current_index = -1;
	/**
	 * Pending-change flags. The Remove button and savePrefs set them, and savePrefs clears the
	 * first three once the changes reach EndpointManager. rnaChanged is used only by the
	 * constructor's clamping pass.
	 */
	private boolean endpointAdded = false;
	private boolean endpointRemoved = false;
	private boolean endpointChanged = false;
	private boolean rnaChanged = false;
	
	/**
	 * Parameter types for the reflective lookup of setCurrentPageId(String) on the preference
	 * dialog.
	 */
	private static Class[] PARMS_1_STRING = { String.class };
	
	/**
	 * Always this page. Anonymous listeners call setErrorMessage and setValid through it, and
	 * page.setValid dispatches to the override below, so isNumberValid stays in step.
	 */
	private PreferredNumbersPreferencePage page;
	private Link sutHelpLink;
	private Combo phoneNumberType;
	
	/**
	 * Runs before createContents, so no widgets exist yet. Only the cached endpoint vectors and
	 * stored settings are touched here.
	 */
	public PreferredNumbersPreferencePage() {		
		PreferencesUtil.setPreferredNumbersPreferencePage(this);
		page = this;

		// Cache any existing settings
		EndpointManager.loadSettingsIfNeeded();
		// Fills both vectors before any table is built.
		refreshEndpoints();
		
		// Clamping pass. For example, a stored user endpoint with 40 seconds is set to 25 and
		// handed back to EndpointManager, and rnaChanged is set.
		if (TelephonyUtil.isRnaSupported()) {
			// if rna value is set over max, set it to max seconds
			for (EndpointDescriptor endpoint : userEndpoints) {
				if (endpoint.getNoAnswerSeconds() > MAX_SECONDS) {
					endpoint.setNoAnswerSeconds(MAX_SECONDS);
					// Hands the clamped descriptor back to the manager so that the saveSettings
					// call below writes the new value.
					EndpointManager.addEndpoint(endpoint);
					rnaChanged = true;
				}
			}
			if (rnaChanged) {
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, "PreferredNumbersPreferencePage setNoAnswerSeconds");
				}
				// Saves once after the loop instead of once per clamped endpoint, then refreshes
				// the preferred device control so it shows the new values.
				EndpointManager.saveSettings(true, 0); 
				TelephonyUtil.updatePreferredDeviceControl();
			}
		}
	}
	
    /**
     * Overriding implementation to add Apply button as first button in the button bar
     */
	protected void contributeButtons(Composite button_bar) {
		// The standard Apply button is turned off in init, so this button stands in for it and
		// calls performApply directly.
		Button applyBtn = new Button(button_bar, SWT.PUSH);
		applyBtn.setText(JFaceResources.getString("apply")); //$NON-NLS-1$
		
		Dialog.applyDialogFont(applyBtn);
		// The width is the larger of the standard dialog button width and the width the text
		// needs, so long translated labels are not clipped.
		int btnWidth = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = applyBtn.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridData layout = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        layout.widthHint = Math.max(btnWidth, minSize.x);
        applyBtn.setLayoutData(layout);
        
        applyBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				performApply();
			}
        });
        
        // Now retrieve the parent composite's layout and adjust the # of columns.
        GridLayout parentGridLayout = (GridLayout) button_bar.getLayout();
		// The button bar arranges its children in a GridLayout. Its column count is raised so the
		// extra button sits on the same row instead of wrapping.
		parentGridLayout.numColumns = parentGridLayout.numColumns + 2;		
	}
	

	/**
	 * Builds all widgets and then loads the table. The final modeChange call applies any mode that
	 * applyData set before the widgets existed.
	 */
	protected Control createContents(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setBackground(parent.getBackground());
		content.setLayout(new GridLayout());
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		

		// The routing note and its link appear only when the call routing page is not filtered
		// out, since the link leads to that page.
		if (!WorkbenchAdapter.getInstance().isPreferencePageFiltered(
				PreferencesUtil.getCallRoutingPreferencePageId()))
		{
			Link infoLabel = new Link(content, SWT.WRAP);
			infoLabel.setLayoutData(new GridData());
			infoLabel.setText(Messages.label_routing_calls_note);
			
			infoLabel.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter()
					{
						public void getRole(AccessibleControlEvent e)
						{
							e.detail = ACC.ROLE_LINK;
						}
					});
			
			infoLabel.getAccessible().addAccessibleListener(new AccessibleAdapter()
					{
						public void getName(AccessibleEvent e)
						{
							e.result = TelephonyUtil.removeAltTag(Messages.label_routing_calls_note);
						}
					});
			
			GridData data = new GridData(GridData.GRAB_HORIZONTAL|GridData.HORIZONTAL_ALIGN_FILL);
			infoLabel.setLayoutData(data);
			infoLabel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The page switch is deferred with asyncExec so that it runs after the link's
					// selection event has finished.
					DisplayLoop.getDisplay().asyncExec(new Runnable()
							{
								public void run()
								{
									IPreferencePageContainer container = getContainer();
									if (container instanceof PreferenceDialog)
									{
										// setCurrentPageId is found by reflection on the
										// container's runtime class. Any failure, such as the
										// method being absent, is swallowed, and the click then
										// does nothing.
										Class containerClass = container.getClass();
										try
										{
											Method method = containerClass.getMethod("setCurrentPageId", PARMS_1_STRING);
											if (method != null)
											{
												method.invoke(container, PreferencesUtil.getCallRoutingPreferencePageId());
											}
										} catch (Throwable t) {}
									}
								}
							});
				}
			});
		}
		
		// numbers section
		Group numbers = new Group(content, SWT.NONE);
		numbers.setText(Messages.saved_numbers);
		GridData groupData2 = new GridData(GridData.FILL_HORIZONTAL);
		numbers.setLayoutData(groupData2);
		GridLayout groupLayout2 = new GridLayout();
		groupLayout2.marginHeight = 10;
		groupLayout2.marginWidth = 10;
		groupLayout2.numColumns = 2;
		numbers.setLayout(groupLayout2);
		GridData tableData = new GridData(GridData.FILL_HORIZONTAL);
		tableData.horizontalSpan = 2;
		tableData.heightHint = 120;
		
		numbersTable = new Tree(numbers, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		numbersTable.setLayoutData(tableData);
		// Only paint the selection while the tree has focus
		numbersTable.addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event e) {
				if((e.detail & SWT.SELECTED) != 0) {
					if(!numbersTable.isFocusControl()) {
						e.detail &= ~SWT.SELECTED;
					}
				}
			}
		});
		
		TreeColumn type_column = new TreeColumn(numbersTable, SWT.LEFT);
		type_column.setText(Messages.phone_type);
		type_column.setWidth(150);
		
		TreeColumn phone_number_column = new TreeColumn(numbersTable, SWT.LEFT);
		phone_number_column.setText(Messages.phone_number);
		phone_number_column.setWidth(170);
		
		// Column 2 exists only when RNA is supported. createTableItem and the accessibility name
		// handler read or write index 2 under the same condition.
		if (TelephonyUtil.isRnaSupported()) {
			TreeColumn rna_column = new TreeColumn(numbersTable, SWT.LEFT);
			rna_column.setText(Messages.ring_no_answer);
			rna_column.pack();
			rna_column.setWidth(250);
		}

		numbersTable.setHeaderVisible(true);
		numbersTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] items = numbersTable.getSelection();
				if (items.length > 0) {
					TreeItem selected_item = items[0];
					// ROW_INDEX equals the row's position in the tree, because updateTable only
					// counts rows it actually creates. modeChange relies on this when it calls
					// getItem(current_index).
					current_index = (Integer) selected_item.getData(ROW_INDEX);
					modeChange(EDIT_MODE);
				}
			}
		});

		// Create composite for add/remove buttons
		GridData btnCompData = new GridData(GridData.FILL_HORIZONTAL);
		btnCompData.horizontalSpan = 2;
		Composite btnComp = new Composite(numbers, SWT.NONE);
		btnComp.setLayoutData(btnCompData);
		GridLayout btnCompLayout = new GridLayout();
		btnCompLayout.marginHeight = 10;
		btnCompLayout.marginWidth = 0;
		btnCompLayout.numColumns = 2;
		btnComp.setLayout(btnCompLayout);

		btnAdd = new Button(btnComp, SWT.PUSH);
		btnAdd.setText(Messages.add_new_number);
		GridData btnData = new GridData();
		btnAdd.setLayoutData(btnData);
		// Both the visibility and the enabled state of Add follow the policy that allows preferred
		// number changes.
		btnAdd.setVisible(CommunityAdapter.isAllowPreferredNumberChanges());
		btnAdd.setEnabled(CommunityAdapter.isAllowPreferredNumberChanges());
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				modeChange(ADD_MODE);
				phoneNumberText.setFocus();
			}
		});

		btnRemove = new Button(btnComp, SWT.PUSH);
		btnRemove.setText(Messages.remove_phone_number);
		btnRemove.setVisible(CommunityAdapter.isAllowPreferredNumberChanges());
		// Remove starts disabled. modeChange enables it only for a user-defined row in EDIT_MODE.
		btnRemove.setEnabled(false);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Uses the row that the last selection stored in current_index.
				EndpointDescriptor endpoint = (EndpointDescriptor)numbersTable.getItem(current_index).getData(ENDPOINT_DATA_KEY);
				
				// Check if endpoint is being used
	    		List conditions = EndpointManager.getConditions();
	    		Vector usedRules = new Vector();
	    		
	    		// Routing conditions are reported by 1-based position. For example, if the
	    		// endpoint is used by the conditions at list positions 0 and 2, usedRules becomes
	    		// [1, 3].
	    		for (int j=0; j < conditions.size(); j++) {
	        		EndpointCondition condition = (EndpointCondition)conditions.get(j);
	        			
	        		if (condition.isEndpointUsed(endpoint.getKey())) {
	        			usedRules.add(new Integer(j+1));
	        		}
	        	}
	        		
	        	if (usedRules.size() > 0) {
	        		// Build output list
					StringBuffer rulesList = new StringBuffer();
			
					// Every rule but the last is followed by ", ", and the last is appended alone.
					// So [1, 3] becomes "1, 3" and [2] becomes "2".
					for (int k=0; k < usedRules.size()-1; k++) {
						rulesList.append(((Integer)usedRules.get(k)).toString());
						rulesList.append(", ");
					}
					rulesList.append(((Integer)usedRules.lastElement()).toString());
					
					MessageDialog.openWarning(null, Messages.remove_number, NLS.bind(Messages.device_is_used_in_rules, rulesList.toString()));
					// A number still used by a routing rule is never removed. The user only gets
					// the warning.
					return;
				}
				
				// This changes only the cached vector. The manager drops the endpoint when
				// savePrefs sees endpointRemoved and compares its list with userEndpoints.
				removeCurrentContact();
				endpointRemoved = true;
				modeChange(DEFAULT_MODE);
				btnAdd.setFocus();
			}
		});
		GridData btnData2 = new GridData();
		btnRemove.setLayoutData(btnData2);
		
		// composite to host different (stack layout) components
		editComp = new Composite(content, SWT.NONE);
		GridData compositeData = new GridData(GridData.FILL_HORIZONTAL);
		editComp.setLayoutData(compositeData);
		
		// use StackLayout to stack the group components
		stackLayout = new StackLayout();
		editComp.setLayout(stackLayout);
		
		// phone number section
		phoneGroup = new Group(editComp, SWT.NONE);
		phoneGroup.setText(Messages.new_phone_number);
		FormLayout groupLayout = new FormLayout();
		groupLayout.marginHeight = 10;
		groupLayout.marginBottom = 200;
		groupLayout.marginWidth = 10;
		phoneGroup.setLayout(groupLayout);

		Label phoneTypeLabel = new Label(phoneGroup, SWT.WRAP);
		phoneTypeLabel.setText(Messages.phone_type_w_hotkey);
		FormData phoneTypeLabelData = new FormData();
		phoneTypeLabelData.top = new FormAttachment(0, 20);
		phoneTypeLabel.setLayoutData(phoneTypeLabelData);
		
        _phoneTypeTextField = new Text(phoneGroup, SWT.BORDER);
		FormData phoneTypeData = new FormData();
		phoneTypeData.top = new FormAttachment(0, 20);
		phoneTypeData.left = new FormAttachment(phoneTypeLabel, 5, SWT.NONE);
		phoneTypeData.width = 240;
		_phoneTypeTextField.setLayoutData(phoneTypeData);		
		Color grey = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        _phoneTypeTextField.setForeground(grey);
        _phoneTypeTextField.setText(Messages.example_phone_type);
        // Only the first focus gain while the example is showing clears it and switches to the
        // normal color. Later focus gains keep what the user typed.
        FocusListener listener = new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                if (getIsPhoneTypeExample())
                {
                	_phoneTypeTextField.setText("");
                	Color foreground = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
                    _phoneTypeTextField.setForeground(foreground);
                    _isPhoneExample = false;
                }
            }
            public void focusLost(FocusEvent e)
            {
            }     
        };
        _phoneTypeTextField.addFocusListener(listener);
                
		Label phoneLabel = new Label(phoneGroup, SWT.NONE);
		phoneLabel.setText(Messages.phone_number2);
		FormData phoneLabelData = new FormData();
		phoneLabelData.top = new FormAttachment(phoneTypeLabel, 20);
		phoneLabel.setLayoutData(phoneLabelData);
				
		phoneNumberType = new Combo(phoneGroup, SWT.BORDER);
		FormData phoneNumberTypeData = new FormData();
		phoneNumberTypeData.top = new FormAttachment(phoneTypeLabel, 20);
		phoneNumberTypeData.left = new FormAttachment(phoneLabel, 5, SWT.NONE);
		phoneNumberTypeData.width = 80;
		phoneNumberType.setLayoutData(phoneNumberTypeData);
		addOptionsToPhoneNumberTypeCombo();
		// With SIP allowed the combo holds sip, tel and then h323, so index 1 is the tel entry.
		// Without SIP, index 0 is tel.
		if (PlatformUtil.isSutEnabled() && TelephonyUtil.isSipNumberAllowed()) {
			phoneNumberType.select(1);
		} else {
			phoneNumberType.select(0);
		}

		phoneNumberText = new Text(phoneGroup, SWT.BORDER);
		FormData phoneNumberData = new FormData();
		phoneNumberData.top = new FormAttachment(phoneTypeLabel, 20);
		phoneNumberData.left = new FormAttachment(phoneNumberType, 5, SWT.NONE);
		phoneNumberData.width = 160;
		phoneNumberText.setLayoutData(phoneNumberData);
		phoneNumberText.addKeyListener(new KeyListener() { 
			public void keyPressed(KeyEvent e) {}

			// The combo text is the data key for its prefix ("sip:", "tel:" or "h323:"), and
			// replacePrefixOfTelephony applies that prefix to the typed text. The number counts as
			// valid if it is a phone number, or a SIP or H.323 URI whose kind is allowed.
			public void keyReleased(KeyEvent e) {
				String prefix = (String)phoneNumberType.getData(phoneNumberType.getText());
				String newPhone = TelephonyCoreUtil.replacePrefixOfTelephony(phoneNumberText.getText().trim(), prefix);
                boolean valid = false;
                
                if (TelephonyCoreUtil.isPhoneNumber(newPhone)) {
                    valid = true;
                } else if (TelephonyUtil.isSipNumberAllowed() && TelephonyCoreUtil.isSipUri(newPhone)) {
                	valid = true;
                } else if (TelephonyUtil.isH323NumberAllowed() && TelephonyCoreUtil.isH323Uri(newPhone)) {
                	valid = true;
                }
				
            	// Shows or hides the help link for the typed value. That can also disable the
            	// seconds field and reset it to the default.
            	displaySUTHelpLink(newPhone);
            	
                boolean isValid = true;
            	String errorMessage = null;
                
                // An empty number is not reported here. savePrefs rejects it with its own warning.
                // A number format error takes precedence over a bad seconds value in this
                // listener.
                if (!valid && !"".equals(newPhone)) {
                	isValid = false;
                	errorMessage = Messages.number_incorrect_format;
                }
                else if (TelephonyUtil.isRnaSupported() && !isValidSeconds(rnaPhone.getText())) {
                	isValid = false;
                	errorMessage = SwtUtils.wrapLeftToRightEmbedding(
                    		NLS.bind(Messages.err_must_be_int, new Object[]{new Integer(MIN_SECONDS), new Integer(MAX_SECONDS)})); 	
                }    
                    
            	// Both calls go through the page, so isNumberValid is updated together with the
            	// dialog's OK state.
            	page.setErrorMessage(errorMessage);
            	page.setValid(isValid);
			}
		});
		
		PhoneNumberHelperLink helperLink = new PhoneNumberHelperLink(phoneGroup, SWT.NONE);
		FormData hintLinkData = new FormData();
		hintLinkData.top = new FormAttachment(phoneTypeLabel, 20);
		hintLinkData.left = new FormAttachment(phoneNumberText, 5, SWT.NONE);
		helperLink.setLayoutData(hintLinkData);
		
		if (TelephonyUtil.isRnaSupported()) {
	        // seconds before calls are routed to voicemail or next available device
	        Link rnaLabel = new Link(phoneGroup, SWT.NONE);
	        rnaLabel.setText(Messages.label_routing_calls_transfer_after_timesec);
			FormData rnaLabelData = new FormData();
			rnaLabelData.top = new FormAttachment(phoneLabel, 20);
			rnaLabel.setLayoutData(rnaLabelData);
			
			rnaPhone = new Text(phoneGroup, SWT.BORDER);
			rnaPhone.setText(String.valueOf(TelephonyCoreUtil.getDefaultRingNoAnswerSeconds()));
			// Three characters are enough for any value up to MAX_SECONDS and stop long input
			// early. The range itself is checked in isValidSeconds.
			rnaPhone.setTextLimit(3);
			FormData rnaPhoneData = new FormData();
			rnaPhoneData.top = new FormAttachment(phoneLabel, 20);
			rnaPhoneData.left = new FormAttachment(rnaLabel, 5, SWT.NONE);

			// support HC
			if (SwtUtils.usingHighContrast()) {
				rnaPhoneData.width = 55;
			} else {
				rnaPhoneData.width = 20;
			}

			rnaPhone.setLayoutData(rnaPhoneData);
			rnaPhone.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {}

				public void keyReleased(KeyEvent e) {
					String prefix = (String)phoneNumberType.getData(phoneNumberType.getText());
					String newPhone = TelephonyCoreUtil.replacePrefixOfTelephony(phoneNumberText.getText().trim(), prefix);
                    // Unlike the phone number listener, this one checks the seconds first, so a
                    // bad seconds value takes precedence over a bad number here.
                    boolean valid = TelephonyCoreUtil.isValidPreferredNumber(newPhone);		
                    
                	displaySUTHelpLink(newPhone);

                	boolean isValid = true;
                	String errorMessage = null;
                    
                    if (!isValidSeconds(rnaPhone.getText())) {
                    	isValid = false;
                    	errorMessage = SwtUtils.wrapLeftToRightEmbedding(
                        		NLS.bind(Messages.err_must_be_int, new Object[]{new Integer(MIN_SECONDS), new Integer(MAX_SECONDS)}));
                    }
                    else if (!valid && !"".equals(newPhone)) { 
                    	isValid = false;
                    	errorMessage = Messages.number_incorrect_format;
                    } 
                    
                	page.setErrorMessage(errorMessage);
                	page.setValid(isValid);
				}
			});

			Link seconds = new Link(phoneGroup, SWT.NONE);
			seconds.setText(Messages.rna_link);
			FormData rnaLinkData = new FormData();
			rnaLinkData.top = new FormAttachment(phoneLabel, 20);
			rnaLinkData.left = new FormAttachment(rnaPhone, 5, SWT.NONE);

			seconds.setLayoutData(rnaLinkData);
			seconds.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
 					// Explains the allowed range using the same MIN_SECONDS and MAX_SECONDS bounds
 					// that validation uses.
 					MessageDialog.openWarning(null, Messages.adjust_ring_time, 
							NLS.bind(Messages.ring_time_explanation, new Object[]{new Integer(MIN_SECONDS), new Integer(MAX_SECONDS)}));
				}
			});
		}

		// The checkbox stays null when third-party video is not allowed, and every later use
		// checks it for null.
		if (ServiceProviderUtil.isThirdPartyVideoAllowed())
		{
			_videoSupportCheckBox = new Button(phoneGroup, SWT.CHECK);
			_videoSupportCheckBox.setText(Messages.device_supports_video);
			FormData videoSupportData = new FormData();
			_videoSupportCheckBox.setLayoutData(videoSupportData);
		}

		// Device not supported by Service Provider(s) Start
		// Create Composite
	    _deviceNotSupportedComposite = new Composite(phoneGroup, SWT.NONE);
		FormLayout groupLayout1 = new FormLayout();
		_deviceNotSupportedComposite.setLayout(groupLayout1);
		FormData deviceNotSupportedData = new FormData();
		_deviceNotSupportedComposite.setLayoutData(deviceNotSupportedData);
		
		// Create Warning Image
		Label warning = new Label(_deviceNotSupportedComposite, SWT.NONE);
		Image warningImage = ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/Warning_12x12.png");
		warning.setImage(warningImage);
		FormData warningData = new FormData();
		warningData.top = new FormAttachment(0, 2);
		warningData.left = new FormAttachment(0, 0);
		warning.setLayoutData(warningData);
		
		// Label
		Label inRed = new Label(_deviceNotSupportedComposite, SWT.WRAP);
		inRed.setText(Messages.device_not_supported_by_service_providers);
		FormData inRedData = new FormData();
		inRedData.top = new FormAttachment(0, 0);
		inRedData.left = new FormAttachment(0, 16);
		inRed.setLayoutData(inRedData);
		
		// Device Name
		_deviceNotSupportText = new Text(_deviceNotSupportedComposite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY  | SWT.WRAP );
		FormData deviceNameData = new FormData();
		deviceNameData.top = new FormAttachment(inRed, 5);
		deviceNameData.left = new FormAttachment(0, 16);
		deviceNameData.width = 420;
		deviceNameData.height = 32;
		_deviceNotSupportText.setLayoutData(deviceNameData);	
		
		// set visible-false by default
		_deviceNotSupportedComposite.setVisible(false);
		// Device not supported by Service Provider(s) End

		if (CommunityAdapter.isSUTEnabled() && !WorkbenchAdapter.getInstance().isPreferencePageFiltered(
						PreferencesUtil.getCallRoutingPreferencePageId())) {
			
			sutHelpLink = new Link(phoneGroup, SWT.WRAP);
			FormData sutHelpLinkData = new FormData();
			sutHelpLink.setLayoutData(sutHelpLinkData);
			sutHelpLink.setText(Messages.device_not_supported_by_sut_message);
			sutHelpLink.setVisible(false);
			sutHelpLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Opens the call routing page through the same deferred, reflective call as
					// the routing note link above.
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
				    	public void run() {
				    		IPreferencePageContainer container = getContainer();
				    		
				    		if (container instanceof PreferenceDialog)
				    		{
				    			Class containerClass = container.getClass();
				    			try
				    			{
				    				Method method = containerClass.getMethod("setCurrentPageId", PARMS_1_STRING);
				    				
				    				if (method != null)
				    				{
				    					method.invoke(container, PreferencesUtil.getCallRoutingPreferencePageId());
				    				}
				    			} catch (Throwable t) {}
				    		}
				    	}
					});
				}
			});			
		}

		
		// computer section 
		computerGroup = new Group(editComp, SWT.NONE);
		computerGroup.setText(SwtUtils.removeMnemonic(Messages.edit));	    
		GridData computerGroupData = new GridData(GridData.FILL_HORIZONTAL);
		computerGroup.setLayoutData(computerGroupData);
		GridLayout computerGroupLayout = new GridLayout(2, false);
		computerGroupLayout.marginHeight = 10;
		computerGroupLayout.marginWidth = 10;
		computerGroup.setLayout(computerGroupLayout);
		
		Label rnaLabel = new Label(computerGroup, SWT.WRAP);
		rnaLabel.setText(Messages.lbl_computer_rna);
		GridData computerRnaData = new GridData();
		rnaLabel.setLayoutData(computerRnaData);
		
		rnaComputer = new Text(computerGroup, SWT.BORDER);
		// A starting value only. modeChange replaces it with the row's column-2 text whenever a
		// computer row is edited.
		rnaComputer.setText("30");
		rnaComputer.setTextLimit(3);
		GridData gridDataRnaComputer = new GridData();

		// support HC
		if (SwtUtils.usingHighContrast()) {
			gridDataRnaComputer.widthHint = 55;
		} else {
			gridDataRnaComputer.widthHint = 20;
		}

		rnaComputer.setLayoutData(gridDataRnaComputer);
		rnaComputer.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {}

			public void keyReleased(KeyEvent e) {
				// The computer group has only the seconds field, so only its range decides the
				// page's validity.
				if (!isValidSeconds(rnaComputer.getText())) {
                	page.setErrorMessage(SwtUtils.wrapLeftToRightEmbedding(
                    		NLS.bind(Messages.err_must_be_int, new Object[]{new Integer(MIN_SECONDS), new Integer(MAX_SECONDS)})));
                	page.setValid(false);
				} else {
                	page.setErrorMessage(null);
                	page.setValid(true);
				}
			}
		});

		// Add a name (description) for the table widget.
		numbersTable.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// CHILDID_SELF means the tree itself is being named. Any other child id is mapped
				// back to its TreeItem, and the row's columns are formatted into one spoken
				// description.
				if (e.childID == ACC.CHILDID_SELF) {
					String tableName = Messages.saved_numbers;
					e.result = tableName;
				} else { // child widget for row item/column
					Display display = Display.getCurrent();
					TreeItem row = (TreeItem)display.findWidget(numbersTable, e.childID);

					if (row != null && !row.isDisposed()) {
						String type = row.getText(0);
						String phoneNumber = row.getText(1);
						String cellText;
						if(TelephonyUtil.isRnaSupported()) {
							String rnaSeconds = row.getText(2);
							cellText = MessageFormat.format(Messages.preferred_number_desc_sut,
									new Object[] {type, phoneNumber, rnaSeconds});
						} else {
							cellText = MessageFormat.format(Messages.preferred_number_desc,
									new Object[] {type, phoneNumber});
						}
						e.result = cellText;
					}
				}
			}
		});
				
		// Load initial table with values of the saved numbers
		updateTable();
		
		// Mac OS Yosemite needs the table packed to size its columns
		if (OSUtils.isMacYosemite()) {
			// On that macOS release the columns need the tree packed before they get their widths.
			numbersTable.pack();
		}
		 	
		// Applies the mode kept in current_mode, which applyData may have set before the widgets
		// existed.
		modeChange(current_mode);
			
		return content;
	}
	
	/**
	 * Entries are added in the order sip, tel, h323, skipping any kind that is not allowed.
	 * getIndexOfTelephonyPrefix and modeChange depend on this order. All three prefix data keys
	 * are set even when their entries are absent.
	 */
	private void addOptionsToPhoneNumberTypeCombo() {
		if (TelephonyUtil.isSipNumberAllowed()) {
			phoneNumberType.add(Messages.type_sip);
		}
		phoneNumberType.add(Messages.type_tel);
		if (TelephonyUtil.isH323NumberAllowed()) {
			phoneNumberType.add(Messages.H323);
		}
		
		phoneNumberType.setData(Messages.type_sip, "sip:");
		phoneNumberType.setData(Messages.type_tel, "tel:");
		phoneNumberType.setData(Messages.H323, "h323:");
	}

	/**
	 * Turns off the standard Defaults and Apply buttons. contributeButtons supplies the Apply
	 * button this page uses.
	 */
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}
	
	/**
	 * After a successful save the vectors are reloaded from the manager and the table is rebuilt,
	 * so rows reflect what was stored. The routing page is refreshed whether or not the save
	 * succeeded.
	 */
	public void performApply() {
		if (savePrefs()) {
			// Cache the new user endpoints
			refreshEndpoints();
			
			// Update table and reset
			updateTable();                        
			current_mode = DEFAULT_MODE;
			editComp.setVisible(false);
			btnRemove.setEnabled(false);
		}
		
		CallRoutingPreferencePage callRoutingPrefPage = PreferencesUtil.getCallRoutingPreferencePage();
		if (callRoutingPrefPage != null)
		{
			callRoutingPrefPage.refreshPage();
		}
	}

	/**
	 * Edits stay in the fields and cached vectors until savePrefs runs, so closing here leaves the
	 * manager as it was.
	 */
	public boolean performCancel() {
		return true; // do nothing
	}

	/**
	 * Only leaves editing mode. Saved numbers are not reset.
	 */
	public void performDefaults() {
		modeChange(DEFAULT_MODE);
	}
	
	/**
	 * The dialog closes only when savePrefs succeeds. On failure savePrefs has already shown a
	 * message and moved focus.
	 */
	public boolean performOk() {
		// Save preferences and close page
		if (savePrefs()) {
			return true;
		}
		return false;
	}
	
	/**
	 * A row with no descriptor leaves the vector unchanged. The rebuilt table renumbers the rows,
	 * so current_index no longer points at a valid row until the next selection.
	 */
	private void removeCurrentContact() {
		EndpointDescriptor descriptor = (EndpointDescriptor)numbersTable.getItem(current_index).getData(ENDPOINT_DATA_KEY);
		
		if (descriptor == null) return;							
		userEndpoints.remove(descriptor);      			

		updateTable();			
		numbersTable.setFocus();
	}
	
	/**
	 * Returns false after showing a message when input is rejected, and true otherwise, including
	 * when nothing changed. SWT's isVisible also takes ancestors into account, so neither group
	 * counts as visible while editComp is hidden in DEFAULT_MODE. In that case only pending
	 * removals are pushed.
	 */
	private boolean savePrefs() {
		EndpointDescriptor descriptor = null;
		
		if (phoneGroup != null && phoneGroup.isVisible()) {
			// Get input field values
			String name = _phoneTypeTextField.getText().trim();
			String prefix = (String)phoneNumberType.getData(phoneNumberType.getText());
			String phoneNumber = TelephonyCoreUtil.replacePrefixOfTelephony(phoneNumberText.getText().trim(), prefix);
	
			// Validate user number
			if (!isNumberValid) {
				// Throw error if RNA seconds value isn't valid.
				if (TelephonyUtil.isRnaSupported() && !isValidSeconds(rnaPhone.getText())) {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.preferred_numbers,
							NLS.bind(Messages.err_must_be_int, new Object[]{new Integer(MIN_SECONDS), new Integer(MAX_SECONDS)}));
					rnaPhone.setFocus();
					return false;
				}
				new NumberFormatIncorrectDialog(Display.getCurrent().getActiveShell()).open();
				phoneNumberText.setFocus();
				return false;
			}

			// This catches a blank number, which the key listeners let pass without an error.
			if (phoneNumber.equals("")) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.missing_information, Messages.must_nonempty);
				phoneNumberText.setFocus();
				return false;
			}
			
			// non-SIP numbers can only be saved while the telephony service is available
			if (!TelephonyCoreUtil.isSipUri(phoneNumber) && !CommunityAdapter.isTelephonyServiceAvailable()) {
				MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.error_saving_preferred_numbers, Messages.service_unavailable_unable_save);
				setValid(false);
				return false;
			}
			
			// In ADD_MODE a new descriptor is built from the fields. It reaches the manager only
			// at the push step below, through endpointAdded.
			if (current_mode == ADD_MODE) {
				if (!isLabelValid(name)) {
					_phoneTypeTextField.setFocus();
					return false;
				}

				descriptor = CallFactory.getInstance().createEndpointDescriptor();

				// The stored address URI comes from the display value, while the display value
				// keeps the text as entered with the chosen prefix applied.
				String address = getAddressUri(phoneNumber);
				descriptor.setAddressUri(address);
				descriptor.setDisplayValue(phoneNumber);
				descriptor.setLabel(name);
				// Both tel and H.323 addresses count as telephones.
				boolean isTelephone = TelephonyCoreUtil.isTelUri(address) || TelephonyCoreUtil.isH323Uri(address);
				descriptor.setIsTelephone(isTelephone);
				descriptor.setIsUserDefined(true);
							
				if (_videoSupportCheckBox != null) {
					descriptor.setIsVideoDevice(_videoSupportCheckBox.getSelection());
				}
				
				// NoAnswerSeconds (only for telephone)
				if (TelephonyUtil.isRnaSupported(descriptor.getAddressUri())) {
					Integer noAnswer = new Integer(rnaPhone.getText());
					descriptor.setNoAnswerSeconds(noAnswer);
				}
				
				userEndpoints.add(descriptor);
				endpointAdded = true;
			}
			else if (current_mode == EDIT_MODE) {
				// modeChange stored the edited descriptor on editComp, so the table selection is
				// not read again here.
				EndpointDescriptor endpoint = (EndpointDescriptor)editComp.getData(ENDPOINT_DATA_KEY);
				
				if (endpoint != null) {
					// Update the display value
					String existingLabel = endpoint.getLabel();
					String existingDisplayValue = endpoint.getDisplayValue();
										
					// The label is checked only when it changed, so an unchanged label is not
					// reported as a duplicate of its own entry. name comes from trim() and is
					// never null.
					if ((name == null && existingLabel != null) || (name != null && !name.equals(existingLabel))) {
						if(!isLabelValid(name)) {
							_phoneTypeTextField.setFocus();
							return false;
						}
						EndpointManager.updateEndpointLabel(endpoint, name);
						endpointChanged = true;
					}
					
					// A changed number is updated through the manager, and the non-SUT marker on
					// the endpoint is cleared.
					if ((phoneNumber == null && existingDisplayValue != null) || (phoneNumber != null && !phoneNumber.equals(existingDisplayValue))) {
						EndpointManager.updateEndpointNumber(endpoint, phoneNumber);
						if ( ((EndpointDescriptorInternal)endpoint).isNonSutEndpoint() ){
							((EndpointDescriptorInternal)endpoint).setIsNonSutEndpoint( false );
						}
						endpointChanged = true;
					}
					
					// Check rna
					if (TelephonyUtil.isRnaSupported(endpoint.getAddressUri())) {
						// Set only when the value differs, so an untouched seconds field never
						// marks the endpoint as changed.
						int seconds = new Integer(rnaPhone.getText()).intValue();
						if (seconds != endpoint.getNoAnswerSeconds()) {
							endpoint.setNoAnswerSeconds(seconds);
							endpointChanged = true;
						}
					}

					if ((_videoSupportCheckBox != null) && (endpoint.isVideoDevice() != _videoSupportCheckBox.getSelection())) {
						endpoint.setIsVideoDevice(_videoSupportCheckBox.getSelection());
						endpointChanged = true;
					}
				}
			}
	
			// Logged only when something was added or changed in the phone group.
			if (endpointAdded || endpointChanged) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.preferred_number_is_saved, name, phoneNumber));
				}
			}
		}
		else if (computerGroup != null && computerGroup.isVisible()) {
			EndpointDescriptor endpoint = (EndpointDescriptor)editComp.getData(ENDPOINT_DATA_KEY);

			if (TelephonyUtil.isRnaSupported()) {
				// Validate computer rna number
				if (!isValidSeconds(rnaComputer.getText()))
				{
					MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.preferred_numbers, NLS.bind(Messages.err_must_be_int, new Object[]{new Integer(MIN_SECONDS), new Integer(MAX_SECONDS)}));
					rnaComputer.setFocus();
					return false;
				} 
				else 
				{
	 				// Update seconds value if specified and valid
					int seconds = new Integer(rnaComputer.getText()).intValue();
					if (seconds != endpoint.getNoAnswerSeconds()) {
						endpoint.setNoAnswerSeconds(seconds);
						endpointChanged = true;
						// if SUT enabled, update the seconds value in sut setting
						if (PlatformUtil.isSutEnabled()) {
							TelephonyCoreUtil.setSutSoftphoneRingNoAnswerSeconds(seconds);
						}
					}
				}
			}
		}
				
		// Push step. It also runs when no group is visible, so a removal made with the Remove
		// button is still written.
		if (endpointAdded || endpointChanged || endpointRemoved) {
			// Add new contact
			if (endpointAdded) {
				EndpointManager.addEndpoint(descriptor);
			}
			
			// Look for removed contacts
			if (endpointRemoved) {
				// Removals are found by difference: any user-defined manager endpoint that is no
				// longer in userEndpoints is removed by its key.
				for (EndpointDescriptor contact : (List<EndpointDescriptor>) EndpointManager.getEndpoints()) {	
					if (contact.isUserDefined() && !userEndpoints.contains(contact))	
						EndpointManager.removeEndpoint(contact.getKey());					
				}
			}
			
			// Save settings
			EndpointManager.saveSettings(true, 0);
			TelephonyUtil.updatePreferredDeviceControl();
			endpointAdded = false;
			endpointChanged = false;
			endpointRemoved = false;

			MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImVoicePreferredNumberListRequest);
			MessageProcessor.getInstance().postMessageEvent(msgEvent);
		}
		
		return true;
	}

	/**
	 * User endpoints come first, then system endpoints. idx counts only created rows. For example,
	 * user endpoints [A, a voicemail device, B] followed by system endpoint S give rows A=0, B=1,
	 * S=2.
	 */
	public void updateTable() {
		numbersTable.removeAll();
		int idx = 0;
		for(EndpointDescriptor descriptor : userEndpoints) {
			TreeItem tableItem = createTableItem(descriptor, idx);
			// if descriptor was not added to table, so don't increase idx
			if(tableItem != null) {
				idx++;
			}
		}
		for(EndpointDescriptor descriptor : systemEndpoints) {
			TreeItem tableItem = createTableItem(descriptor, idx);
			// if descriptor was not added to table, so don't increase idx
			if(tableItem != null) {
				idx++;
			}
		}
	}

	/**
	 * Returns null and adds no row for voicemail devices and for descriptors with neither a label
	 * nor a display value.
	 */
	private TreeItem createTableItem(EndpointDescriptor descriptor, int rowIndex) {
		String label = descriptor.getLabel();
		String displayValue = descriptor.getDisplayValue();
		
		if ((label == null && displayValue == null) || descriptor.isVoicemailDevice())
		{
			return null;
		}
		
		String value;
		// In a bidirectional UI a left-to-right mark is put before phone numbers so their digits
		// keep left-to-right order.
		if(TelephonyUtil.isPhoneNumber(displayValue) && SwtUtils.isRunningBidiUI()) {
			value = "\u200e" + displayValue;
		} else {
			value = displayValue;
		}
		
		TreeItem tableItem = new TreeItem(numbersTable, SWT.NONE);
		tableItem.setText(0, (label != null ? label : ""));
		tableItem.setText(1, (value != null ? value : ""));
		tableItem.setData(ENDPOINT_DATA_KEY, descriptor);
		tableItem.setData(ROW_INDEX, rowIndex);
	
		// Column 2 shows "not applicable" for non-SUT endpoints when SUT is enabled. A computer
		// row uses the SUT softphone value when SUT is enabled and that value is positive. All
		// other rows use the descriptor's own seconds.
		if (TelephonyUtil.isRnaSupported()) {
			
			// If SUT enabled
			// if a device is a non sut endpoint, it would include only primary devices
			if (CommunityAdapter.isSUTEnabled() && ((EndpointDescriptorInternal) descriptor).isNonSutEndpoint()) {
				tableItem.setText(2, Messages.not_applicable);
			} else if ((descriptor.isComputer()) && 
					   (PlatformUtil.isSutEnabled()) && 
					   (TelephonyCoreUtil.getSutSoftphoneRingNoAnswerSeconds() > 0)) {
				tableItem.setText(2, new Integer(TelephonyCoreUtil.getSutSoftphoneRingNoAnswerSeconds()).toString());
			} 
			else 
			{
				tableItem.setText(2, new Integer(descriptor.getNoAnswerSeconds()).toString());
			}
		}
		
		// The warning icon marks non-SUT tel: telephones that are not computers while SUT is
		// enabled.
		if (CommunityAdapter.isSUTEnabled() && ((EndpointDescriptorInternal) descriptor).isNonSutEndpoint()
				&& descriptor.isTelephone() && !descriptor.isComputer() && TelephonyCoreUtil.isTelUri(descriptor.getAddressUri())) {
			Image warning = ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/Warning_12x12.png");
			tableItem.setImage(warning);
		}

		return tableItem;
	}
	
	private String getAddressUri(String displayValue) {
		String addressUri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(displayValue);
		return addressUri;		
	}

	/**
	 * Checks if the given string is a valid number of seconds.
	 */
	private boolean isValidSeconds(String seconds) {
		// NFKC folds compatibility digit forms, such as full-width digits, to their plain forms,
		// and Character.isDigit accepts any Unicode decimal digit. "07" gives 7 and passes. "",
		// "-3" and "26" fail.
		boolean result = false;
		
		// Accept all chars of type 'digit' to support different languages (bdi)
		String normSeconds = Normalizer.normalize(seconds, Normalizer.NFKC);
		if (normSeconds.length() == 0) {
			return false;
		}
		for (int i = 0; i < normSeconds.length(); i++) {
			if (!Character.isDigit(normSeconds.charAt(i))) {
				return false;
			}
		}
		
		// The string has already been checked to contain only digits, and the three-character
		// limit on the fields keeps typed values small.
		if ((new Integer(normSeconds).intValue() >= MIN_SECONDS) &&
			(new Integer(normSeconds).intValue() <=  MAX_SECONDS)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Only the exact strings "ADD_MODE" and "EDIT_MODE" select those modes. Any other value
	 * selects DEFAULT_MODE. The mode is applied by the modeChange call at the end of
	 * createContents.
	 */
	public void applyData(Object data) {
		if (data.toString().equals("ADD_MODE")) {
			current_mode = ADD_MODE;	
		}
		else if (data.toString().equals("EDIT_MODE")) {
			current_mode = EDIT_MODE;
		}
		else {
			current_mode = DEFAULT_MODE;
		}
	}	
	
	/**
	 * Sets current_mode and then fills or hides the editor to match. Every branch first clears the
	 * error message and marks the page valid, which also resets isNumberValid.
	 */
	private void modeChange(int mode) {
        current_mode = mode;
		switch (mode) 
		{
			case ADD_MODE :
			{
				// ADD_MODE clears the selection, restores the example label, chooses the default
				// number type, empties the number, shows the phone group and resets ring time and
				// video to their defaults.
				page.setErrorMessage(null);
            	page.setValid(true);
				numbersTable.deselectAll();
				current_index = -1;
				Color grey = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
	            _phoneTypeTextField.setForeground(grey);
	            _isPhoneExample = true;
	            _phoneTypeTextField.setText(Messages.example_phone_type);
				phoneNumberType.setEnabled(true);
				// prefer SIP URI type
				if (PlatformUtil.isSutEnabled() && TelephonyUtil.isSipNumberAllowed()) {
					phoneNumberType.select(1);
				} else {
					phoneNumberType.select(0);
				}
				phoneNumberText.setText("");
				phoneNumberText.setEnabled(true);
				stackLayout.topControl = phoneGroup;
				phoneGroup.setText(Messages.new_phone_number);
				editComp.layout();
				editComp.setVisible(true);
				btnRemove.setEnabled(false);
				// SUT
				displaySUTHelpLink(false);
				
				if (TelephonyUtil.isRnaSupported()) {
				    rnaPhone.setText(String.valueOf(TelephonyCoreUtil.getDefaultRingNoAnswerSeconds()));
				}
				if(_videoSupportCheckBox != null) {
					_videoSupportCheckBox.setSelection(false);
				}
				
				_deviceNotSupportedComposite.setVisible(false);
				_deviceNotSupportText.setText("");
			}
			break;
			case EDIT_MODE:
			{							
				// EDIT_MODE reads the row at current_index. A row without a descriptor hides the
				// editor and disables Remove.
				TreeItem selected_item = numbersTable.getItem(current_index);
				EndpointDescriptor descriptor = (EndpointDescriptor)selected_item.getData(ENDPOINT_DATA_KEY);
				
				if (descriptor == null) {
		            editComp.setVisible(false);
					btnRemove.setEnabled(false);
					return;
				}
				
				current_mode = EDIT_MODE;
				page.setErrorMessage(null);
            	page.setValid(true);
            	String nickname = selected_item.getText(0);
				Color foreground = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
	            _phoneTypeTextField.setForeground(foreground);
	            _phoneTypeTextField.setText(nickname);
	            _isPhoneExample = false;				
				phoneNumberType.setEnabled(CommunityAdapter.isAllowPreferredNumberChanges());
	            // The combo index assumes SIP at 0, tel at 1 and H.323 at 2. The positions shift
	            // down by one when SIP is not allowed, because addOptionsToPhoneNumberTypeCombo skips it.
	            int phoneTypeIndex = getIndexOfTelephonyPrefix(selected_item.getText(1));
	            if (!TelephonyUtil.isSipNumberAllowed()) {
	            	phoneTypeIndex = Math.max(phoneTypeIndex - 1, 0);
	            }
	            phoneNumberType.select(phoneTypeIndex);
				phoneNumberText.setText(TelephonyCoreUtil.removePrefixOfTelephony(selected_item.getText(1)));
				phoneNumberText.setEnabled(CommunityAdapter.isAllowPreferredNumberChanges());
				phoneGroup.setText(Messages.edit_number);
				
				// Without RNA only user-defined rows get a visible editor. With RNA every row is
				// shown so its ring time can be edited.
				if (TelephonyUtil.isRnaSupported()) {
					editComp.setVisible(true);
				} else {
					editComp.setVisible(descriptor.isUserDefined());
				}
				stackLayout.topControl = phoneGroup;

				// A row that is neither user-defined nor a computer shows its ring time but locks
				// the number fields. A computer row switches the stack to the computer group.
				if (TelephonyUtil.isRnaSupported()) {
					if (descriptor.isUserDefined() && !descriptor.isComputer()) {
						rnaPhone.setText(selected_item.getText(2));
					} else if (!descriptor.isUserDefined() && !descriptor.isComputer()){
						//SUT comment : View selected row of a not used device/phone number in edit mode. 
						//The normal mode should also display a not-applicable
						rnaPhone.setText(selected_item.getText(2));	
						// disable non used row editing
						phoneNumberText.setEnabled(false);
						phoneNumberType.setEnabled(false);
					} else if (descriptor.isComputer() ) {
						rnaComputer.setText(selected_item.getText(2));
						stackLayout.topControl = computerGroup;
					}
				}

				if (_videoSupportCheckBox != null)
				{
					_videoSupportCheckBox.setSelection(descriptor.isVideoDevice());
				}

				// Update the device not supported visibility and name for editing entries
			    _deviceNotSupportedComposite.setVisible(false);
			    _deviceNotSupportText.setText("");
			    
				// The read-only text gets a fixed service name to show which service does not
				// support this endpoint.
				if (((EndpointDescriptorInternal)descriptor).isNonSutEndpoint() && PlatformUtil.isSutEnabled())
				{
					_deviceNotSupportedComposite.setVisible(true);
					_deviceNotSupportText.setText("Sametime Unified Telephony");
				}
				
				// Called after the seconds field is filled, so a non-tel address can still disable
				// that field and reset a bad value.
				displaySUTHelpLink(descriptor);
				
				editComp.layout();
				// savePrefs reads the edited descriptor from here.
				editComp.setData(ENDPOINT_DATA_KEY, descriptor);
				
				if (descriptor.isUserDefined()) {
					btnRemove.setEnabled(true);
				} else {
					btnRemove.setEnabled(false);
				}
			}
			break;
			default:
            {
            	// DEFAULT_MODE hides the editor and clears the selection, so Remove stays disabled
            	// until a row is picked.
            	page.setErrorMessage(null);
            	page.setValid(true);
				numbersTable.deselectAll();
				current_index = -1;
	            editComp.setVisible(false);
				btnRemove.setEnabled(false);
            }
		}
	}
	
	/**
	 * The indices assume the full combo order sip, tel, h323, and modeChange shifts them when SIP
	 * is absent. For example, "sips:a" gives 0. A null or unrecognized number gives 1, the tel
	 * entry.
	 */
	private int getIndexOfTelephonyPrefix(String number) {
		int index = 1; // default = tel:

		if (number != null) {
			String prefix = TelephonyCoreUtil.getTelephonyPrefix(number);
			if (prefix.equals("sip:")) {
				index = 0;
			} else if (prefix.equals("sips:")) {
				index = 0;
			} else if (prefix.equals("tel:")) {
				index = 1;
			} else if (prefix.equals("h323:")) {
				index = 2;
			}
		}

		return index;
	}
	
	/**
	 * Cache fresh set of endpoints from the endpoint manager
	 */
	public void refreshEndpoints() {
		// Both vectors are cleared first, so every call rebuilds them from the manager's current
		// list.
		userEndpoints.clear();
		systemEndpoints.clear();
		
		for (EndpointDescriptor endpoint : EndpointManager.getEndpointsToDisplay()) {
			// Filter user-defined endpoints if the "allow preferred number changes" policy is disabled
			if (!CommunityAdapter.isAllowPreferredNumberChanges() && endpoint.isUserDefined()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("PreferredNumbersPreferencePage.refreshEndpoints: filtering user-defined endpoint "
							+ endpoint.getDisplayValue() + " because the allow preferred number changes policy is disabled");
				}
				continue;
			}
			
			// Filter the Computer endpoint if it isn't allowed
			if ((endpoint.isComputer()) && (!CommunityAdapter.isAllowComputer())) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("PreferredNumbersPreferencePage.refreshEndpoints: filtering Computer because neither voice chat nor SUT is available");
				}
				continue;
			}			
			
			// Every endpoint that passes the filters goes into exactly one of the two vectors.
			if (endpoint.isUserDefined()) {
				userEndpoints.add(endpoint);
			} else {
				systemEndpoints.add(endpoint);
			}
		}
	}
	
	/**
	 * Each failure shows its own warning before returning false. A label that is blank after
	 * trimming, equal to the example text, or already used by any user or system endpoint is
	 * rejected.
	 */
	private boolean isLabelValid(String label) {
		boolean result = false;
		
		// Validate non empty and not example text
		if (label == null || label.trim().equals("") || label.equals(Messages.example_phone_type)) {
			displayEmptyLabelDialog();
			return result;
		}
		
		// Validate uniqueness against user-defined endpoints
		if (isLabelUsed(label, userEndpoints))
			return result;
		
		// Validate uniqueness against system-defined endpoints
		if (isLabelUsed(label, systemEndpoints))
			return result;
		
		result = true;
		return result;
	}
	
	/**
	 * Both sides are trimmed, so "Home " matches an existing "Home". The first match shows the
	 * duplicate dialog and stops the scan.
	 */
	private boolean isLabelUsed(String label, List endpoints) {
		String compareLabel = label.trim();
		
		for (Iterator name_itr = endpoints.iterator(); name_itr.hasNext();) {
			String name = ((EndpointDescriptor)name_itr.next()).getLabel();
			if (name != null && compareLabel.equals(name.trim())) {
				displayDuplicateLabelDialog(compareLabel);
				return true;
			}
		}
		
		return false;
	}
	
	public void displayEmptyLabelDialog() {
		String title = Errors.insufficient_information;
		String message = Errors.please_enter_phone_name;
		MessageDialog.openWarning(Display.getCurrent().getActiveShell(), title, message);
	}
	
	public void displayDuplicateLabelDialog(String label) {
		String title = Errors.unique_name_required;
		String message = NLS.bind(Errors.name_already_used_please_enter_phone_name, label);
		MessageDialog.openWarning(Display.getCurrent().getActiveShell(), title, message);
	}

    public boolean getIsPhoneTypeExample() {
        return _isPhoneExample;
    }

    /**
     * Every validity change, whether from the key listeners, modeChange or savePrefs, goes through
     * here and also updates the container's buttons through super.
     */
    public void setValid(boolean isValid) {
    	super.setValid(isValid);
    	
    	// Additional flag used when saving the preferences
    	this.isNumberValid = isValid;
    }
    
    /**
     * When the link is shown, the seconds field is disabled, and an invalid value in it is first
     * replaced by the default so that savePrefs does not reject a field the user cannot edit.
     * Hiding the link enables the field again.
     */
    private final void displaySUTHelpLink(boolean display) {
    	if (CommunityAdapter.isSUTEnabled() && sutHelpLink != null) {
    		sutHelpLink.setVisible(display);
    	}
    	if (rnaPhone != null) {
    		if (display && !isValidSeconds(rnaPhone.getText())) {
    			rnaPhone.setText(String.valueOf(TelephonyCoreUtil.getDefaultRingNoAnswerSeconds()));
    		}
    		rnaPhone.setEnabled(!display);
    	}
    }

    /**
     * Shows the link only when SUT is enabled, the value is not empty, it is not a tel: address,
     * and it is not made only of valid phone characters. A null value leaves everything unchanged.
     */
    private final void displaySUTHelpLink(String displayValue) {
    	if (displayValue != null) {
    		// don't display SUT help Link for following cases
    		//   1. SUT is NOT enabled
    		//   2. phone/computer - empty
    		//   3. `tel:` call Uri (or)
    		//   4. any non-telephony entity like `email` or `url`
    		boolean isDisplay = CommunityAdapter.isSUTEnabled()
    							&& !"".equals(displayValue)
    							&& !TelephonyCoreUtil.isTelUri(displayValue)
    							&& !TelephonyCoreUtil.containsValidPhoneCharacters(displayValue);

    		displaySUTHelpLink(isDisplay);
    	}
    }

    /**
     * Shows the link for any endpoint whose address is not a tel: address while SUT is enabled. A
     * null descriptor or a null address leaves everything unchanged.
     */
    private final void displaySUTHelpLink(EndpointDescriptor descriptor) {
    	if (descriptor != null && descriptor.getAddressUri() != null) {
    		// don't display SUT help Link for following cases
    		//   1. SUT is NOT enabled (or)
    		//   2. `tel:` call Uri
    		boolean isDisplay = CommunityAdapter.isSUTEnabled() && !TelephonyCoreUtil.isTelUri(descriptor.getAddressUri()); 
    		displaySUTHelpLink(isDisplay);
    	}
    }

	/**
	 * Unregisters the page before disposal so that PreferencesUtil no longer returns it.
	 */
	public void dispose() {
		PreferencesUtil.setPreferredNumbersPreferencePage(null);
		super.dispose();
	}
}
