/*
 * Builds the preference page that lists conference services in a table and, for the selected row,
 * shows the matching call-in text, connection settings, conference options and conference-room
 * choices. createContents first builds descriptors with createInitialDescriptors, then creates the
 * widgets and records them in the control lists. processTableSelection later uses those lists to
 * decide which widgets are visible after each selection change. Edits land in the selected
 * descriptor and the settings widgets until saveSettings pushes them through syncConferenceService
 * into Preferences and the meeting servers. State shared by the handlers includes
 * _selectedConfService, addingNewConference, the static _disableModifyListeners flag and the
 * static focusOnProviderId, which setFocusOnConnectionSettings must set before createContents
 * runs.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.capability.Capability;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.InvalidConfigurationException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingConferenceSettingsManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyConstants;
import com.ibm.collaboration.realtime.telephony.policy.MediaPolicyResolver;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMProvisioningManager;
import com.ibm.collaboration.realtime.telephony.tcspi.provisioning.VMRoom;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.swt.swidgets.SButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences>Connections page for Conference solutions
 * 
 */
public class TelephonyConnectionSettingsPreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage, IShellProvider {

	/**
	 * Named after the package rather than the class, so every class that asks for the package name
	 * shares this logger and its level.
	 */
	private static final Logger logger = Logger
			.getLogger(TelephonyConnectionSettingsPreferencePage.class
					.getPackage().getName());
	/**
	 * Equals the fully qualified name of this class.
	 */
	public static final String PREF_PAGE_ID = TelephonyConnectionSettingsPreferencePage.class
			.getName();
	private ScrolledPage scrolledPage;
	private Composite body;
	private TableViewer confSolutionTable;
	private Button removeAccountButton;
	private Button newAccountButton;
	private Button saveCIEditsButton;
	private Button saveExtEditsButton;
	private Button updateServerButton;
	private Text callInAccountTitleText;
	private Label callInAccountTitleLabel; // non-selectable
	private Label callInInformationLabel; // Label varies based on selected
											// integrated service
	private Text callInInformationText;
	private Label charLengthLabel;
	private Label charLengthLabelTitle;
	private Label notValid;
	private Group callIn_group;
	/**
	 * Stays null when no ConferenceSettings were found in createContents, or when building the
	 * options panel threw, so uses elsewhere check for null.
	 */
	private ConfOptions confOptions = null;
	private ConfCallSettings confCallSettings = null;

	/**
	 * Every widget whose visibility processTableSelection may turn off; whatever is not exposed
	 * for the current selection is hidden and excluded from layout.
	 */
	private final List<Control> allControls = new ArrayList<Control>();
	/**
	 * Widgets exposed when a manual dial-in account is selected: the call-in group, the account
	 * title, the call-in text and its own save button.
	 */
	private final List<Control> manualDialControls = new ArrayList<Control>();
	/**
	 * Static, so its entries persist across instances of the page; the show and hide loops in
	 * processTableSelection skip entries that are null or disposed.
	 */
	private final static List<Control> extSvcControls = new ArrayList<Control>();
	private final List<Control> intStavControls = new ArrayList<Control>();

	/**
	 * Holds every descriptor, including removed ones; the content provider shows only ACTIVE and
	 * NEW entries, and the viewer works on a copy made by newconferenceServiceObject.
	 */
	List<ConfServiceDescriptor> conferenceServices;
	/**
	 * Descriptor being edited. While a new account is being added it is the fresh entry, which is
	 * not yet in the viewer's input.
	 */
	private ConfServiceDescriptor _selectedConfService;
	/**
	 * True from a New click until the next save or dirty prompt; while true, processTableSelection
	 * uses _selectedConfService instead of the table selection.
	 */
	private boolean addingNewConference = false;
	/**
	 * When false the New, Remove and Update buttons are never created, so every use of them is
	 * guarded by this flag.
	 */
	private boolean meetingsPopulated = false;
	private static int TABLE_WIDTH_HINT = 360;

	private Composite callTypeContainer;

	private Label videoActionLabel;
	private Label callActionLabel;
	private Combo callActionProviderCombo;
	private Combo videoCallActionProviderCombo;

	/**
	 * Provider property sets in the same order as the items of their combos, so a combo selection
	 * index can be used directly as an index into these lists.
	 */
	private ArrayList<Properties> videoCallActionChoices;
	private ArrayList<Properties> callActionChoices;
	/**
	 * Selected positions in the two choice lists; the initial values mirror the last saved choices
	 * and are restored by reset.
	 */
	private int callActionChoice = 0;
	private int videoCallActionChoice = 0;
	private int initialCallActionChoice;
	private int initialVideoCallActionChoice;
	/**
	 * Set by either combo listener; makes isDirty report true and makes saveSettings persist both
	 * provider ids.
	 */
	private boolean callActionsChanged = false;
	private Group confOptionsGroup;
	private Group confCallSettingsGroup;
	/**
	 * Raised while the page itself calls setText on the call-in text, so the modify listener does
	 * not copy that text into the descriptor as if the user typed it.
	 */
	private static boolean _disableModifyListeners = false;
	/**
	 * Hidden until storeToPreferences rejects the first option value.
	 */
	private Label option1ErrorLabel;
	/**
	 * Conference-room group; createCommunityIdCombo creates it, and the room table and its heading
	 * label are placed inside it.
	 */
	private Group confServiceGroupMR;
	private Combo comunityIdCombo;
	private GridData gd2;
	/**
	 * Room table rebuilt by createMRtable; each row's radio button is stored as the row's data.
	 */
	private Table table;
	private Label label;
	/**
	 * Host text chosen in the community combo; used as the preference key for the chosen room and
	 * to look up the stored room id in preferenceData.
	 */
	private String strConfID;
	/**
	 * Maps each room table row to the id of the room it shows, so the radio button listener can
	 * store that id.
	 */
	private final Hashtable<TableItem, String> roomId = new Hashtable<TableItem, String>();
	/**
	 * Host to stored room id, refilled from Preferences while rows are built so the saved room's
	 * radio button can be preselected.
	 */
	private final Hashtable<String, String> preferenceData = new Hashtable<String, String>();

	/**
	 * Media policy value of the chosen community; 1 gives the three-column room table, any other
	 * value the four-column one.
	 */
	private int value;

	@Override
	protected Control createContents(final Composite parent) {

		this.parent = parent;
		ConferenceSettings cs = null;

		// Descriptors must exist before createConfServicesControls, which hands the viewer a copy
		// of this list.
		this.conferenceServices = createInitialDescriptors();

		scrolledPage = new ScrolledPage(parent);
		body = scrolledPage.getBody();
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		body.setLayout(gl);
		Control ctrl = null;

		final Composite container = new Composite(body, SWT.NONE);
		// Kept so reset can pass the same container to processTableSelection later.
		this.container = container;
		container.setBackground(parent.getBackground());
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Call action combos come first so they sit above the conference service table in the
		// single-column container.
		createCallActionControls(container);
		createConfServicesControls(container);

		/* Notes shown for the internal conferencing provider */
		if (ServiceProviderUtil.isInternalConferencingProviderAvailable()) {
			Label label = new Label(container, SWT.WRAP);
			label.setText(Messages.connection_settings_ci_not_available);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			Label label2 = new Label(container, SWT.WRAP);
			label2.setText(Messages.connection_settings_part_comp_only);
			label2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			// Registered in allControls, so processTableSelection decides their visibility along
			// with the rest.
			allControls.addAll(Arrays.asList(label, label2));
			intStavControls.addAll(Arrays.asList(label, label2));
		}

		// Use the conference settings of the first external provider
		final List<ServiceProvider> externalProviders = getAvailableExternalProviders();
		if (!externalProviders.isEmpty()) {
			for (ServiceProvider sp : externalProviders) {
				if (!sp.isSametimeAudioVideoProvider()) {
					if (cs == null) {
						cs = sp.getConferenceSettings();
					} else {
						// External conferencing exists
						break;
					}
				}
			}
		}

		// Create manual dial call in information
		createCallInInfoControls(container, cs);

		// Fall back to the settings of the internal conferencing provider
		if (cs == null) {
			if (ServiceProviderUtil.getInternalConferencingProvider() != null) {
				cs = ServiceProviderUtil.getInternalConferencingProvider()
						.getConferenceSettings();
			}
		}

		// Create Option1, Option2, Option3, Option4, Client ID Password , and
		// Passcode
		if (cs != null) {

			confCallSettingsGroup = new Group(container, SWT.NONE);
			confCallSettingsGroup.setText(Messages.connection_settings);
			confCallSettingsGroup.setLayout(new GridLayout());
			confCallSettingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			try {
				// If construction or setConfSettings throws, the failure is only logged and the
				// group is not added to allControls or extSvcControls.
				confCallSettings = new ConfCallSettings(confCallSettingsGroup);
				confCallSettings.setConfSettings(cs);
				allControls.add(confCallSettingsGroup);
				extSvcControls.add(confCallSettingsGroup);
				if (confCallSettings.hasSettings()) {
					confCallSettingsGroup.forceFocus();
				}
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}

			confOptionsGroup = new Group(container, SWT.NONE);
			confOptionsGroup.setText(Messages.conf_options);
			confOptionsGroup.setLayout(new GridLayout());
			confOptionsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			try {
				// Any Throwable here is logged; the group then stays out of the control lists, as
				// above.
				confOptions = new ConfOptions(confOptionsGroup);
				confOptions.setConfSettings(cs);
				allControls.add(confOptionsGroup);
				extSvcControls.add(confOptionsGroup);
			} catch (Throwable e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}

			option1ErrorLabel = new Label(confOptionsGroup, SWT.WRAP);
			option1ErrorLabel.setForeground(Display.getDefault().getSystemColor(
					SWT.COLOR_RED));
			option1ErrorLabel.setText(Messages.conf_room_option1_validation_warning);
			option1ErrorLabel.setVisible(false);


			// Creates confServiceGroupMR, which must exist before the heading label below uses it
			// as its parent.
			createCommunityIdCombo(container);

			label = new Label(confServiceGroupMR, SWT.NONE);
			label.setText(Messages.conference_room);
			label.setVisible(true);

			// The group is shown while the table is built from the empty host, which makes
			// createMRtable fall back to its fixed community key; value is still 0 here, so the
			// four-column layout is used.
			String strHostName = "";
			setVisibilityOfProvisioningGroup(true);
			createMRtable(container, strHostName, value);
			setVisibilityOfProvisioningGroup(false);
			comunityIdCombo.setVisible(true);

			// Listed only in extSvcControls, not allControls, so processTableSelection can show it
			// but never hides it; enableSaveButton manages its visibility afterwards.
			saveExtEditsButton = new Button(container, SWT.PUSH);
			saveExtEditsButton.setText(Messages.connection_settings_save);
			GridData saveData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			saveExtEditsButton.setLayoutData(saveData);
			extSvcControls.add(saveExtEditsButton);
		}

		// Listeners are attached first, then initializeContents clears the selection and
		// addingNewConference, and processTableSelection applies the visibility for that empty
		// selection.
		createSelectionListeners(container, confSolutionTable.getTable());
		initializeContents();
		processTableSelection(container, confSolutionTable.getTable());
		if (focusOnProviderId != null && focusOnProviderId.length() > 0) {
			setVisibilityOfProvisioningGroup(false);
			comunityIdCombo.setVisible(false);
			saveExtEditsButton.setVisible(false);
		}
		return ctrl = scrolledPage;
	}

	/**
	 * Sets exclude together with visibility so GridLayout gives back the group's space, then
	 * relays out the whole shell; does nothing when the group was never created.
	 */
	private void setVisibilityOfProvisioningGroup(boolean enable) {
		if (confServiceGroupMR != null) {
			GridData data = (GridData) confServiceGroupMR.getLayoutData();
			data.exclude = !enable;
			confServiceGroupMR.setVisible(enable);
			confServiceGroupMR.getShell().layout(true, true);
			confServiceGroupMR.getShell().redraw();
		}
	}

	private void createCallActionControls(Composite container) {

		// Voice and video count as allowed if either the chat policy or the SUT capability allows
		// them.
		boolean allowVoice = CommunityAdapter.isAllowVoiceChat()
				|| CommunityAdapter.isSUTAudioAvailable();
		boolean allowVideo = CommunityAdapter.isAllowVideoChat()
				|| CommunityAdapter.isSUTVideoAvailable();
		boolean hasMapiClient = CommunityAdapter.isAllowTelephony();
		// With none of the three allowed no combos are built and both choice lists stay null;
		// saveSettings reads them only when callActionsChanged is true, which only these combos'
		// listeners set.
		if (!allowVoice && !allowVideo && !hasMapiClient) {
			if (logger.isLoggable(Level.FINER)) {
				logger
						.finer("Policy does not allow for voice/video/telephony"); //$NON-NLS-1$
			}
			return;
		}

		// Create entries for each available audio/video service provider
		Map<String, Properties> availableProviders = TelephonyUtil
				.getAllServiceProviderProperties();
		Properties sutProvider = availableProviders
				.get("com.ibm.collaboration.realtime.telephony.sti.service"); //$NON-NLS-1$ 
		Properties isclProvider = availableProviders
				.get("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"); //$NON-NLS-1$ 
		Properties sipPhoneProvider = availableProviders
				.get("com.ibm.collaboration.realtime.telephony.sipphone"); //$NON-NLS-1$ 

		callActionChoices = new ArrayList<Properties>();
		videoCallActionChoices = new ArrayList<Properties>();

		// internalAVOnly: internal A/V exists and no third-party provider does. fpccOnly: no
		// internal A/V, no third-party provider other than FPCC, and FPCC enabled. Either one
		// suppresses the forced display of both combos below.
		Boolean internalAVOnly = ServiceProviderUtil.isInternalAVAvailable()
				&& !ServiceProviderUtil
						.isThirdPartyProviderAvailable(false);
		Boolean fpccOnly = !ServiceProviderUtil.isInternalAVAvailable()
				&& !ServiceProviderUtil
						.isThirdPartyProviderAvailableExceptFpcc()
				&& CommunityAdapter.isFPCCEnabled();

		boolean showCallChoice = false;
		boolean showVideoChoice = false;

		// Choose the providers offered for calls
		if (CommunityAdapter.isSUTEnabled()) {
			showCallChoice = true;
			if (sutProvider != null) {
				callActionChoices.add(sutProvider);
			}
			if (isclProvider != null) {
				callActionChoices.add(isclProvider);
			}
			callActionChoice = 0;
		} else if (CommunityAdapter.isFPCCEnabled()) {
			// FPCC is enabled
			showCallChoice = true;
			// Send Audio to SIP Phone (FPCC); if SIP Phone Provider is not present,
			// then can't send
			// audio to SIP Phone
			if (sipPhoneProvider != null) {
				callActionChoices.add(sipPhoneProvider);
			}
			if (isclProvider != null) {
				callActionChoices.add(isclProvider);
			}
			callActionChoice = 0;
		} else {
			// Add all third party conferencing service providers;
			// includes FPCC solutions
			String defaultCallProvider = ServiceProviderUtil
					.getAudioServiceProviderId(null);
			String[] ids = ServiceProviderUtil.getAudioServiceProviderIds();
			for (String id : ids) {
				Properties props = availableProviders.get(id);
				callActionChoices.add(props);
				if (id.equals(defaultCallProvider)) {
					callActionChoice = callActionChoices.indexOf(props);
				}
			}
		}

		String[] videoServiceIds = ServiceProviderUtil
				.getVideoServiceProviderIds();
		// Add video callback providers
		String defaultCallbackProvider = ServiceProviderUtil
				.getVideoServiceProviderId(null);
		// Only ids with known properties are added, and the default index is taken after the add,
		// so it matches the combo position. With ids [x, sipphone, y], default y, and SIP skipped,
		// the list is [x, y] and the index is 1.
		for (String id : videoServiceIds) {
			// If SUT is enabled and FPCC is enabled, don't add SIP Phone here
			Properties props = null;
			// When both SUT and FPCC are enabled, SIP phone is skipped; if it was the default, the
			// combo stays on index 0.
			if (!(id.equals("com.ibm.collaboration.realtime.telephony.sipphone") && CommunityAdapter.isSUTEnabled() && CommunityAdapter.isFPCCEnabled())) {
				props = availableProviders.get(id);
			}
			if (props != null) {
				videoCallActionChoices.add(props);
			}
			if (props != null && id.equals(defaultCallbackProvider)) {
				videoCallActionChoice = videoCallActionChoices.indexOf(props);
			}
		}

		// Unless internal A/V or FPCC is the only option, offer both choices
		if (!internalAVOnly && !fpccOnly) {
			showCallChoice = true;
			showVideoChoice = true;
		}

		// If third party solution for audio or video, selection combo box for
		// callback and action
		if (showCallChoice || showVideoChoice) {
			// Two columns: each row holds a label and its combo, while the prompt label spans
			// both.
			callTypeContainer = new Composite(container, SWT.NONE);
			GridLayout topLayout = new GridLayout();
			topLayout.marginHeight = 10;
			topLayout.marginWidth = 0;
			topLayout.numColumns = 2;
			callTypeContainer.setLayout(topLayout);
			callTypeContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false));

			// Combo choice
			Label label = new Label(callTypeContainer, SWT.LEFT | SWT.WRAP);
			label.setText(Messages.connection_settings_call_type_service_provider_prompt);
			GridData gd1 = new GridData();
			gd1.horizontalSpan = 2;
			label.setLayoutData(gd1);

			if (!callActionChoices.isEmpty()) {
				callActionLabel = new Label(callTypeContainer, SWT.LEFT);
				callActionLabel
						.setText(Messages.connection_settings_call_action_service_provider_label);

				callActionProviderCombo = new Combo(callTypeContainer,
						SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
				// Gives screen readers a fixed name for the combo, since the neighbouring label is
				// not linked to it.
				callActionProviderCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = Messages.connection_settings_call_type_service_provider_alt_text_call;
					}
				});
				GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
				gd.widthHint = 240;
				callActionProviderCombo.setLayoutData(gd);
				// Display text is ConferenceServiceName or else the provider id. The conferencing
				// service class name is replaced by Messages.sametime_av_conferencing_label, and a
				// provider whose name equals its id, meaning it has no service name of its own,
				// gets the external label.
				for (Properties props : callActionChoices) {
					String providerId = props.getProperty("ServiceProviderId"); //$NON-NLS-1$
					String serviceName = props.getProperty(
							"ConferenceServiceName", providerId); //$NON-NLS-1$
					if (serviceName
							.equals("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService")) { //$NON-NLS-1$
						serviceName = Messages.sametime_av_conferencing_label;
					} else if (providerId.equals(serviceName)) {
						serviceName = Messages.external_av_conferencing_label;
					}
					callActionProviderCombo.add(serviceName);
				}

				// Disabled when the preference marks it read-only or SUT is enabled on the
				// platform; the preselected choice is still shown.
				boolean enabled = Preferences.isCallActionProviderEditable() && !PlatformUtil
						.isSutEnabled();
				if (!enabled) {
					callActionProviderCombo.setEnabled(false);
				}
				callActionProviderCombo.select(callActionChoice);
				initialCallActionChoice = callActionChoice;
				callActionProviderCombo
						.addSelectionListener(new SelectionAdapter() {
							// Combo items were added in list order, so the selection index maps
							// straight to callActionChoices.
							public void widgetSelected(SelectionEvent event) {
								callActionChoice = callActionProviderCombo
										.getSelectionIndex();
								callActionsChanged = true;
							}
						});
			}

			if (!videoCallActionChoices.isEmpty()) {
				videoActionLabel = new Label(callTypeContainer, SWT.LEFT);
				videoActionLabel
						.setText(Messages.connection_settings_video_call_action_service_provider_label);
				videoCallActionProviderCombo = new Combo(callTypeContainer,
						SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
				videoCallActionProviderCombo.getAccessible().addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = Messages.connection_settings_call_type_service_provider_alt_text_video;
					}
				});
				GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
				gd.widthHint = 240;
				videoCallActionProviderCombo.setLayoutData(gd);
				for (Properties props : videoCallActionChoices) {
					// Video naming: the SIP phone id becomes the external label and the
					// conferencing service class name becomes
					// Messages.sametime_av_conferencing_label; any other provider shows its
					// service name or id.
					String serviceName = props.getProperty(
							"ConferenceServiceName", props.getProperty("ServiceProviderId")); //$NON-NLS-1$
					if (serviceName.equals("com.ibm.collaboration.realtime.telephony.sipphone")) { //$NON-NLS-1$
						serviceName = Messages.external_av_conferencing_label;
					}
					if (serviceName
							.equals("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService")) { //$NON-NLS-1$
						serviceName = Messages.sametime_av_conferencing_label;
					}
					videoCallActionProviderCombo.add(serviceName);
				}

				boolean enabled = Preferences
						.isVideoActionProviderEditable();
				if (!enabled) {
					videoCallActionProviderCombo.setEnabled(false);
				}
				videoCallActionProviderCombo.select(videoCallActionChoice);
				initialVideoCallActionChoice = videoCallActionChoice;
				videoCallActionProviderCombo
						.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent event) {
								videoCallActionChoice = videoCallActionProviderCombo
										.getSelectionIndex();
								callActionsChanged = true;
							}
						});
			}
		} else {
			logger.finer("Only available service providers are internal A/V or FPCC"); //$NON-NLS-1$
		}

	}

	private void createConfServicesControls(Composite container) {

		// Create table of available services
		Group confServiceViewGroup = new Group(container, SWT.NONE);
		confServiceViewGroup.setText(Messages.connection_settings_conference_solution);
		GridLayout confServiceViewLayout = new GridLayout();
		confServiceViewLayout.marginHeight = 10;
		confServiceViewLayout.marginWidth = 10;
		// Four columns so the table, spanning all four, sits above one row holding New, Remove,
		// Update and the help icon.
		confServiceViewLayout.numColumns = 4;
		confServiceViewGroup.setLayout(confServiceViewLayout);
		confServiceViewGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		confSolutionTable = new TableViewer(confServiceViewGroup, SWT.FULL_SELECTION | SWT.BORDER);
		GridData confServiceSelectionGridData = new GridData(GridData.FILL_HORIZONTAL);
		confServiceSelectionGridData.horizontalSpan = 4;
		confServiceSelectionGridData.heightHint = 120;
		confServiceSelectionGridData.widthHint = TABLE_WIDTH_HINT;
		Table table = confSolutionTable.getTable();
		table.setLayoutData(confServiceSelectionGridData);

		confSolutionTable.setColumnProperties(new String[] {
				Messages.connection_settings_conference_solution,
				Messages.connection_settings_integration_level });

		TableLayout layout = new TableLayout();
		// Equal weights split the table width evenly between the provider and integration-level
		// columns.
		layout.addColumnData(new ColumnWeightData(50, true));
		layout.addColumnData(new ColumnWeightData(50, true));
		table.setLayout(layout);
		new TableColumn(table, SWT.LEFT).setText(Messages.connection_service_provider);
		new TableColumn(table, SWT.LEFT).setText(Messages.connection_settings_integration_level);
		table.setHeaderVisible(true);

		confSolutionTable.setLabelProvider(new ConfServiceTableLabelProvider());
		confSolutionTable.setContentProvider(new ConfServiceStructuredContentProvider());
		// The viewer gets a fixed-size copy, so entries later appended to conferenceServices stay
		// out of the table until a new input is set.
		confSolutionTable.setInput(newconferenceServiceObject());

		meetingsPopulated = isMeetingServerListPopulated();
		if (meetingsPopulated) {
			newAccountButton = new Button(confServiceViewGroup, SWT.PUSH);
			newAccountButton.setText(Messages.connection_settings_new_conference_provider);

			removeAccountButton = new Button(confServiceViewGroup, SWT.PUSH);
			removeAccountButton.setText(Messages.connection_settings_remove_conference_provider);
			// Starts disabled; processTableSelection enables it only for manual dial-in accounts.
			removeAccountButton.setEnabled(false);

			updateServerButton = new Button(confServiceViewGroup, SWT.PUSH);
			updateServerButton.setText(Messages.connection_settings_update_server);
			// Enabled only while the meeting servers are not marked as synchronized; the
			// preference listener in createSelectionListeners enables it again when the flag turns
			// false.
			updateServerButton.setEnabled(!Preferences.isMeetingServerConfInfoSynchronized());

			drawHelpIcon(confServiceViewGroup);
		}
	}

	/**
	 * Adds an image-only push button whose click opens a message dialog with a single OK button;
	 * the accessible name repeats the tooltip because the button has no text.
	 */
	protected SButton drawHelpIcon(Composite composite) {
		final SButton helpButton = new SButton(composite, SWT.PUSH);
		helpButton.setImage(ImageUtils.getImage("images/Information_16x16.png")); //$NON-NLS-1$
		helpButton.setToolTipText(Messages.connection_settings_update_server_help_tooltip);
		helpButton.setData( "class", "plainButton" );
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// pop up help dialog
				new MessageDialog(Display.getDefault().getActiveShell(), SwtUtils
						.removeMnemonic(Messages.connection_settings_update_server_dialog), null, Messages.connection_settings_update_server_help,
						32, new String[] { Messages.ok }, 0).open();
			}
		});
		helpButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.connection_settings_update_server_help_tooltip;
			}
		});
		return helpButton;
	}

	@SuppressWarnings("unchecked")
	boolean isMeetingServerListPopulated() {
		boolean isPopulated = false;
		// The double cast turns the raw list into a typed list without a copy. The loop does not
		// stop at a match, but the result is the same: true if any capability has the meeting
		// plugin id, the instantmeeting-rich id and the value "true".
		List<Capability> caps = (List<Capability>) (List<?>) CapabilityUtil.getCapabilities();
		for (Capability cap : caps) {
			if (("com.ibm.sametime.stmeeting".equals(cap.getPluginId()) //$NON-NLS-1$ 
					&& "instantmeeting-rich".equals(cap.getId()) && "true".equals(cap.getValue()))) { //$NON-NLS-1$
				isPopulated = true;
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("isMeetingServerListPopulated is returning " + isPopulated); //$NON-NLS-1$
		}

		return isPopulated;
	}

	private void createCallInInfoControls(Composite container,
			ConferenceSettings cs) {

		// Lays out pairs of label and field in two columns; the length hints, error text and save
		// button each span both columns at the right.
		callIn_group = new Group(container, SWT.NONE);
		callIn_group.setText(SwtUtils
				.removeMnemonic(Messages.manual_dial_conference_info));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.verticalIndent = 15;
		callIn_group.setLayoutData(gd);
		callIn_group.setLayout(new GridLayout(2, false));

		callInAccountTitleLabel = new Label(callIn_group, SWT.LEFT);
		callInAccountTitleLabel.setText(Messages.manual_dial_account_label);
		GridData gd1 = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		callInAccountTitleLabel.setLayoutData(gd1);

		callInAccountTitleText = new Text(callIn_group, SWT.BORDER);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		callInAccountTitleText.setLayoutData(gd2);

		charLengthLabelTitle = new Label(callIn_group, SWT.LEFT);
		// Shows the title length limit from Preferences; enableSaveButton and performOk enforce
		// the same limit.
		charLengthLabelTitle.setText(NLS.bind(
				Messages.label_pref_char_length_limit, Preferences
						.getManualServiceProviderCharLengthTitle()));
		GridData gd3 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		gd3.horizontalSpan = 2;
		charLengthLabelTitle.setLayoutData(gd3);

		callInInformationLabel = new Label(callIn_group, SWT.LEFT); // set in
																	// selection
																	// listener
		String callInLabel = null;
		// cs can be null when only the internal or no provider has settings, so the default
		// message is used then.
		if (cs != null) {
			callInLabel = cs.getConferenceSettingsProperties().getProperty(
				"CallInformationSectionLabel", Messages.call_in_information); //$NON-NLS-1$ 
		}
		if (callInLabel == null) {
			callInLabel = Messages.call_in_information;
		}
		callInInformationLabel.setText(callInLabel);
		GridData gd4 = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		callInInformationLabel.setLayoutData(gd4);

		callInInformationText = new Text(callIn_group, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		GridData gd5 = new GridData(GridData.FILL_HORIZONTAL);
		gd5.widthHint = 250;
		gd5.grabExcessVerticalSpace = false;
		gd5.heightHint = 60;
		callInInformationText.setLayoutData(gd5);

		// In a multi-line text SWT types Tab as a character by default; allowing these two
		// traversals makes Tab and Shift+Tab move focus instead.
		callInInformationText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					e.doit = true;
				} else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}

			}
		});

		charLengthLabel = new Label(callIn_group, SWT.LEFT);
		charLengthLabel.setText(NLS.bind(
				Messages.label_pref_char_length_limit, Preferences
						.getManualServiceProviderCharLengthDescription()));
		GridData gd6 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		gd6.horizontalSpan = 2;
		charLengthLabel.setLayoutData(gd6);

		// Red error text kept hidden until enableSaveButton finds a blank title or a text over its
		// length limit.
		notValid = new Label(callIn_group, SWT.LEFT);
		notValid.setText(Messages.label_non_valid_input);
		notValid.setForeground(Display.getDefault().getSystemColor(
				SWT.COLOR_RED));
		GridData gd7 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		gd7.horizontalSpan = 2;
		notValid.setLayoutData(gd7);
		notValid.setVisible(false);

		saveCIEditsButton = new Button(callIn_group, SWT.PUSH);
		saveCIEditsButton.setText(Messages.connection_settings_save);
		GridData gd8 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd8.horizontalSpan = 2;
		saveCIEditsButton.setLayoutData(gd8);

		// Registration decides visibility: external providers expose only the group, the call-in
		// label and the text, so they never show the account title or this save button, while
		// manual dial-in accounts expose all six.
		allControls.addAll(Arrays.asList(new Control[] {
				callIn_group,
				callInAccountTitleLabel,
				callInAccountTitleText,
				callInInformationLabel,
				callInInformationText,
				saveCIEditsButton,
		}));
		extSvcControls.addAll(Arrays.asList(new Control[] {
				callIn_group,
				callInInformationLabel,
				callInInformationText,
		}));
		manualDialControls.addAll(Arrays.asList(new Control[] {
				callIn_group,
				callInAccountTitleLabel,
				callInAccountTitleText,
				callInInformationLabel,
				callInInformationText,
				saveCIEditsButton,
		}));
	}

	/**
	 * Lets other classes tell when call-in text is being changed by this page rather than typed.
	 */
	public static boolean isDisableModifyListeners() {
		return _disableModifyListeners;
	}

	private void processTableSelection(final Composite container, final Table t) {

		// Check if a provider was selected using preference link
		if (focusOnProviderId != null && focusOnProviderId.length() > 0) {
			// A matching row is selected; the pending id is cleared whether or not it matched, so
			// it applies to only one page build.
			TableItem[] items = t.getItems();
			if (items != null) {
				for (TableItem item : items) {
					if (item != null && item.getData() != null
							&& item.getData() instanceof ConfServiceDescriptor) {
						ConfServiceDescriptor csd = (ConfServiceDescriptor) item
								.getData();
						if (focusOnProviderId.equals(csd.id)) {
							t.setSelection(item);
							focusOnProviderId = null;
							break;
						}
					}
				}
				if (focusOnProviderId != null) {
					focusOnProviderId = null;
				}
			}

		}

		// TableViewer.getElementAt returns null for the index -1 of an empty selection, so no
		// selection gives a null descriptor.
		final ConfServiceDescriptor selectedConfService = !addingNewConference ? (ConfServiceDescriptor) confSolutionTable
				.getElementAt(t.getSelectionIndex()) : null;

		// make new list of controls that should be exposed
		ArrayList<Control> controlsToExpose = new ArrayList<Control>();
		boolean enableRemoveButton = false;

		// With no selection nothing is exposed, so every control in allControls ends up hidden and
		// only New stays enabled.
		if (selectedConfService == null && !addingNewConference) {
			if (meetingsPopulated) {
				newAccountButton.setEnabled(true);
			}
      	} else { 
      		
			// Only an existing row replaces _selectedConfService; a new entry keeps the descriptor
			// set by the New button.
			if (!addingNewConference) {
				_selectedConfService = selectedConfService;
				ServiceProvider sp = ProviderFactory.getInstance()
						.createServiceProviderManager().getProviderByUniqueId(
								_selectedConfService.serviceProviderUniqueId);
				String callInLabel = null;
				if (sp != null && sp.getConferenceSettings() != null) {
					callInLabel = sp
							.getConferenceSettings()
							.getConferenceSettingsProperties()
							.getProperty("CallInformationSectionLabel", Messages.call_in_information);//$NON-NLS-1$

				}

				if (callInLabel == null) {
					callInLabel = Messages.call_in_information;
				}

				if (callInInformationLabel != null) {
					callInInformationLabel.setText(callInLabel);
				}
			}

      		// Manual dial-in: the text is editable, but enabled only when Preferences allows
      		// editing for this id; the flag around setText stops the modify listener from marking
      		// the descriptor dirty.
      		if(_selectedConfService.isManualConfService()) {
      			// handle manual dial service
      			enableRemoveButton = true;
      			callInAccountTitleText.setText(_selectedConfService.label);
      			_disableModifyListeners = true;
      			callInInformationText.setText(_selectedConfService.callInInfoText);
      			callInInformationText.setEditable(true);
      			callInInformationText.setEnabled(Preferences.isCallInInfoEditable(_selectedConfService.id));
      			_disableModifyListeners = false;
      			controlsToExpose.addAll(manualDialControls);
      		} else if (_selectedConfService.id
					.equals("com.ibm.collaboration.realtime.telephony.sti.service")) { //$NON-NLS-1$
				// handle STAV SUT service
				enableRemoveButton = false;
				_disableModifyListeners = true;
				callInInformationText.setText(_selectedConfService.callInInfoText);
				callInInformationText.setEnabled(true);
				callInInformationText.setEditable(false);
				_disableModifyListeners = false;
				
				extSvcControls.remove(saveExtEditsButton);
				_selectedConfService.dirty = false;
				controlsToExpose.addAll(extSvcControls);
				controlsToExpose.remove(confOptionsGroup);
				controlsToExpose.remove(confCallSettingsGroup);
							
			} else {
				 // Other providers: call-in controls are dropped when dynamic conferences are on,
				 // and the settings and options groups are dropped for the internal provider or
				 // when they have nothing to show.
				 _disableModifyListeners = true;
				if (callInInformationText != null) {
					callInInformationText.setText(_selectedConfService.callInInfoText);
					callInInformationText.setEditable(true);
					callInInformationText.setEnabled(Preferences.isCallInInfoEditable(_selectedConfService.id));
				}
				_disableModifyListeners = false;
				controlsToExpose.addAll(extSvcControls);
				if (_selectedConfService.cs.isDynamicConferenceEnabled()) {
					controlsToExpose.remove(callIn_group);
					controlsToExpose.remove(callInInformationLabel);
					controlsToExpose.remove(callInInformationText);
				}
				if (_selectedConfService.isInternalProvider()
						|| !confCallSettings.hasSettings()) {
					// call settings are not shown for internal provider
					controlsToExpose.remove(confCallSettingsGroup);
					confCallSettingsGroup.getShell().layout(true, true);
					confCallSettingsGroup.getShell().redraw();
				}
				if (_selectedConfService.isInternalProvider()
						|| !confOptions.hasOptions()) {
					// confOptions are not shown for internal provider
					controlsToExpose.remove(confOptionsGroup);
				}
			}

			// New is disabled while an unsaved new entry is being edited.
			if (meetingsPopulated) {
				if (addingNewConference) {
					newAccountButton.setEnabled(false);
				} else {
					newAccountButton.setEnabled(true);
				}
			}
		}

		if (meetingsPopulated) {
			removeAccountButton.setEnabled(enableRemoveButton);
		}
		// hide/show controls as appropriate
		@SuppressWarnings("unchecked")
		ArrayList<Control> controlsToHide = (ArrayList<Control>) ((ArrayList<Control>) allControls)
				.clone();
		controlsToHide.removeAll(controlsToExpose);
		for (int i = 0; i < controlsToExpose.size(); i++) {
			if (controlsToExpose.get(i) != null
					&& !controlsToExpose.get(i).isDisposed()) {
				controlsToExpose.get(i).setVisible(true);
				GridData gd = (GridData) controlsToExpose.get(i)
						.getLayoutData();
				gd.exclude = false;
			}
		}
		for (int i = 0; i < controlsToHide.size(); i++) {
			if (controlsToHide.get(i) != null
					&& !controlsToHide.get(i).isDisposed()) {
				controlsToHide.get(i).setVisible(false);
				GridData gd = (GridData) controlsToHide.get(i).getLayoutData();
				gd.exclude = true;
			}
		}
		// Runs after the visibility changes because it decides which save button to offer from
		// isVisible.
		enableSaveButton();

		// Size shell if needed
		final Shell shell = this.parent.getShell();
		Monitor monitor = getClosestMonitor(shell);
		Rectangle max = monitor.getClientArea();
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (size.x < max.width && size.y < max.height) {
			shell.pack(true);
		} else {
			Rectangle bounds = shell.getBounds();
			bounds.width = (size.x > max.width) ? max.width : size.x;
			bounds.height = (size.y > max.height) ? max.height : size.y;
			shell.setBounds(bounds);
		}
		// Packs the page's parent and reflows the scrolled page so the scroll range matches the
		// controls now excluded or included.
		scrolledPage.getParent().pack(true);
		scrolledPage.reflow(true);

	}

	/**
	 * Returns the monitor containing the shell's top-left corner, or else the
	 * monitor nearest to it.
	 */
	private static Monitor getClosestMonitor(final Shell shell) {
		int closest = Integer.MAX_VALUE;
		Monitor[] monitors = shell.getDisplay().getMonitors();
		Rectangle shellBounds = shell.getBounds();
		// Despite its name, this point is the shell's top-left corner. A monitor that contains it
		// wins at once; otherwise the monitor whose client-area centre is nearest by squared
		// distance wins, and ties keep the earlier one.
		Point shellCenter = new Point(shellBounds.x, shellBounds.y);
		Monitor result = monitors[0];
		for (int i = 0; i < monitors.length; i++) {
			Monitor monitor = monitors[i];
			Rectangle clientArea = monitor.getClientArea();
			if (clientArea.contains(shellCenter)) {
				return monitor;
			}
			// Example: a corner at (-50, 100) with areas (0,0,1920,1080) and (1920,0,1920,1080)
			// gives 1010²+440²=1213700 against 2930²+440²=8778500, so the first monitor is
			// returned.
			int distance = Geometry.distanceSquared(Geometry
					.centerPoint(clientArea), shellCenter);
			if (distance < closest) {
				closest = distance;
				result = monitor;
			}
		}
		return result;
	}
	
	private void createSelectionListeners(final Composite container, final Table t) {
 
		t.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent selection) {

				int i = confSolutionTable.getTable().getSelectionIndex();
				Map<String, List<VMRoom>> communityRooms = VMProvisioningManager.getInstance().getAllCommunityRooms();
				TableItem item = confSolutionTable.getTable().getItem(i);

				if (item != null && item.getData() != null
						&& item.getData() instanceof ConfServiceDescriptor) {
					ConfServiceDescriptor csd = (ConfServiceDescriptor) item.getData();
					// Selecting the internal provider shows the room-provisioning group only when
					// at least one community has rooms.
					if (csd.isInternalProvider()) {
						if(communityRooms.size() != 0){
							setVisibilityOfProvisioningGroup(true);
							comunityIdCombo.setVisible(true);
							handleCommunityIdChange();
						}
					} else if (csd.isExternalProvider()
							&& item.getText().equals(Messages.external_av_conferencing_label)) {
						confCallSettingsGroup.setVisible(false);
						callIn_group.setVisible(false);
						confServiceGroupMR.setVisible(false);
						comunityIdCombo.setVisible(false);
						saveExtEditsButton.setVisible(false);
						table.setVisible(false);
						label.setVisible(false);
						return;
					} else {
						setVisibilityOfProvisioningGroup(false);
						if (comunityIdCombo != null) {
							comunityIdCombo.setVisible(false);
							table.setVisible(false);
							label.setVisible(false);
						}
					}
				}

				// Asks before switching away from unsaved edits. Button index 0, Save, equals
				// Window.OK; on success the descriptors are rebuilt and set as new input.
				if (isDirty() && !addingNewConference) {
					Shell dialog = getShell();
					int retval = new MessageDialog(dialog,
							Messages.connection_settings_save_info_dlgtitle, null,
							Messages.connection_settings_save_info_dlgtext,
							MessageDialog.QUESTION, new String[] {
							Messages.connection_settings_save, Messages.connection_settings_cancel }, 0).open();

					if (retval == Window.OK) {
						if (saveSettings()) {
							conferenceServices = createInitialDescriptors();
							i = confSolutionTable.getTable().getSelectionIndex();
							confSolutionTable.setInput(conferenceServices);
							// restore the selection on Mac
							if (OSUtils.isMac()) {
								confSolutionTable.getTable().select(i);
							}
						}
					} else {
						// reset table
						if (_selectedConfService != null) {
							_selectedConfService.initValues();
							if (_selectedConfService.isExternalProvider()) {
								confOptions.setConfSettings(_selectedConfService.cs);
								confCallSettings
										.setConfSettings(_selectedConfService.cs);
							}
						}
					}
					addingNewConference = false;
				}
				// While a new entry is being added and nothing was dirty, the row click does not
				// change which controls are shown.
				if (!addingNewConference) {
					processTableSelection(container, t);
				}
			}
		});

		if (meetingsPopulated) {
			newAccountButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// The new descriptor goes only into conferenceServices, not into the viewer's
					// copy, so it does not appear as a row; Remove is enabled once more than one
					// ACTIVE or NEW manual account exists.
					ConfServiceDescriptor newEntry = new ConfServiceDescriptor();
					conferenceServices.add(newEntry);
					if (countActiveManualDialAccounts() > 1) {
						removeAccountButton.setEnabled(true);
					}
					confSolutionTable.getTable().deselectAll();
					_selectedConfService = newEntry;
					addingNewConference = true;
					processTableSelection(container, confSolutionTable.getTable());
				}
			});
			removeAccountButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// After confirmation the descriptor is marked removed and saveSettings sends
					// that state through syncConferenceService; only when saving succeeds does
					// reset rebuild the table.
					boolean ok = MessageDialog
							.openQuestion(
									getShell(),
									Messages.connection_settings_remove_conference_confirm_title, NLS
											.bind(
													Messages.connection_settings_remove_conference_confirm_text, 
													_selectedConfService.label));
					if (ok) {
						_selectedConfService.remove();
						if (saveSettings()) {
							reset();
						}
					}
				}
			});
		}

		if (saveCIEditsButton != null) {
			saveCIEditsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// After a save the descriptors are rebuilt from the providers, and the
					// selection is cleared so processTableSelection hides the detail controls.
					if (saveSettings()) {
						conferenceServices = createInitialDescriptors();
						confSolutionTable.setInput(conferenceServices);
						confSolutionTable.getTable().setSelection(-1);
						processTableSelection(container, confSolutionTable.getTable());
					}
				}
			});
		}

		if (saveExtEditsButton != null) {
			saveExtEditsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Besides clearing the selection, hides the room group, the community combo
					// and this button until another row is chosen.
					if (saveSettings()) {
							conferenceServices = createInitialDescriptors();
							confSolutionTable.setInput(conferenceServices);
							confSolutionTable.getTable().setSelection(-1);
							processTableSelection(container, confSolutionTable.getTable());
						setVisibilityOfProvisioningGroup(false);
						comunityIdCombo.setVisible(false);
						saveExtEditsButton.setVisible(false);
					}
				}
			});
		}
		if (callInAccountTitleText != null) {
			// Only manual dial-in accounts take their title from this field; other providers
			// ignore title edits.
			callInAccountTitleText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					if (_selectedConfService.isManualConfService()) {
						_selectedConfService.setLabel(callInAccountTitleText
								.getText());
						enableSaveButton();
					}
				}
			});
			callInAccountTitleText.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				// Key release checks the save button again after each keystroke, in addition to
				// the modify listener.
				public void keyReleased(KeyEvent e) {
					enableSaveButton();
				}
			});
		}
		if (callInInformationText != null) {
			callInInformationText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent event) {
					// Skipped while the page fills the field itself, so showing a row does not
					// count as an edit.
					if (!_disableModifyListeners) {
						_selectedConfService
								.setCallInInfo(callInInformationText.getText());
						enableSaveButton();
					}
				}
			});
			callInInformationText.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					enableSaveButton();
				}
			});
		}
		if (updateServerButton != null) {
			updateServerButton.addSelectionListener(new SelectionAdapter() {
				@SuppressWarnings("unchecked")
				public void widgetSelected(SelectionEvent e) {
					// Marks the servers as synchronized and disables the button before pushing, so
					// the button stays disabled even when some updates fail.
					Preferences.setMeetingServerConfInfoSynchronized(true);
					updateServerButton.setEnabled(false);
					try {
						for (MeetingCallInInfo item : (List<MeetingCallInInfo>) (List<?>) ProviderFactory
								.getInstance()
								.getMeetingConferenceSettingsManager()
								.getCallInInfos()) {
							// A failure for one call-in entry is logged and the loop goes on with
							// the next entry.
							try {
								item.updateMeetingServers();
							} catch (InvalidConfigurationException ex) {
								if (logger.isLoggable(Level.WARNING)) {
									logger
											.log(
													Level.WARNING,
													LogMessages.error_cannot_get_meeting_conference_settings_manager,
													ex);
								}
							} catch (TelephonyServiceException ex) {
								if (logger.isLoggable(Level.WARNING)) {
									logger
											.log(
													Level.WARNING,
													LogMessages.error_cannot_update_meetings,
													ex);
								}
							}
						}
					} catch (TelephonyServiceException ex) {
						if (logger.isLoggable(Level.WARNING)) {
							logger
									.log(
											Level.WARNING,
											LogMessages.error_cannot_get_meeting_conference_settings_manager
													+ ex
															.getLocalizedMessage());
						}
					}
				}
			});
		}

		PreferencesUtil
				.getManagedPreferenceStore("com.ibm.collaboration.realtime.telephony.ui") //$NON-NLS-1$
				.addPropertyChangeListener(new IPropertyChangeListener() {
					// The change event may come from another thread, so the button is enabled
					// through asyncExec on the display thread, and only if it has not been
					// disposed.
					public void propertyChange(PropertyChangeEvent event) {
						if ("MeetingServerConfInfoSynchronized" //$NON-NLS-1$
								.equals(event.getProperty())
								&& Boolean.FALSE.equals(event.getNewValue())) {
							DisplayLoop.getDisplay().asyncExec(new Runnable() {
								public void run() {
									if (updateServerButton != null
											&& !updateServerButton.isDisposed()) {
										updateServerButton.setEnabled(true);
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Either pattern makes option 1 valid. "Room 12" matches the first; "A-1" fails the first
	 * because of the hyphen but matches the second; "-A1" and "1-A" fail both. A single letter
	 * like "A" passes only the first, since the second needs at least two characters.
	 */
	private static final String DEFAULT_STRING_REGEX = "[a-zA-Z0-9 ]*"; //$NON-NLS-1$ 
	private static final String ALTERNATE_STRING_REGEX = "^[a-zA-Z].*[a-zA-Z0-9]$"; //$NON-NLS-1$ 

	private boolean validateOption1String(String option1) {
		// Null or blank values pass, so an empty option is allowed.
		if (option1 == null || option1.trim().length() == 0) {
			return true;
		} else {
			Pattern pattern = Pattern.compile(DEFAULT_STRING_REGEX);
			Matcher matcher = pattern.matcher(option1);
			if (matcher.matches()) {
				return true;
			} else {
				pattern = Pattern.compile(ALTERNATE_STRING_REGEX);
				matcher = pattern.matcher(option1);
				if (matcher.matches()) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	private void initializeContents() {

		// Pending edits in the settings panels are applied and pushed to the meeting servers only
		// when external provider properties exist; push failures are only logged.
		boolean hasExternalService = TelephonyUtil.getExternalServiceProviderProperties() != null;
		if (hasExternalService) {
			if (confCallSettings != null && confCallSettings.isDirty()) {
				confCallSettings.applySettings();
				try {
					confCallSettings.getConfSettings().updateMeetingServers();
				} catch (TelephonyServiceException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING,
								LogMessages.error_cannot_update_meetings, e);
					}
				}
			}
			if (confOptions != null && confOptions.isDirty()) {
				confOptions.applySettings();
				try {
					confOptions.getConfSettings().updateMeetingServers();
				} catch (TelephonyServiceException e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING,
								LogMessages.error_cannot_update_meetings, e);
					}
				}
			}
		}

		// A programmatic setSelection fires no selection event, so callers must run
		// processTableSelection themselves afterwards.
		confSolutionTable.getTable().setSelection(-1);
		addingNewConference = false;
	}

	/**
	 * Set all fields back to original value.
	 */
	private void reset() {
		addingNewConference = false;
		_selectedConfService = null;
		// Rebuilds the input from the current conferenceServices, so removed entries drop out
		// through the content provider's filter.
		confSolutionTable.setInput(newconferenceServiceObject());
		confSolutionTable.getTable().setSelection(-1);
		processTableSelection(container, confSolutionTable.getTable());
		// select() fires no selection event, so callActionsChanged is cleared here directly.
		if (callActionProviderCombo != null) {
			callActionProviderCombo.select(initialCallActionChoice);
		}
		if (videoCallActionProviderCombo != null) {
			videoCallActionProviderCombo.select(initialVideoCallActionChoice);
		}
		callActionsChanged = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {

		// For manual dial-in accounts, a title or text longer than its limit keeps the dialog
		// open; lengths here are untrimmed, while enableSaveButton checks trimmed ones.
		if (_selectedConfService != null && _selectedConfService.isManualConfService()) {
			if (_selectedConfService instanceof ConfServiceDescriptor) {
				if (_selectedConfService.label.length() > Preferences.getManualServiceProviderCharLengthTitle()) {
					return false;
				}
				if (_selectedConfService.callInInfoText.length() > Preferences.getManualServiceProviderCharLengthDescription()) {
					return false;
				}
			}
		}
		boolean result = super.performOk();
		if (result) {
			result = saveSettings();
		}
		return result;
	}

	/**
	 * Save settings for the selected entry and any changed call actions.
	 * 
	 * @return true if successful
	 */
	private boolean saveSettings() {

		if (_selectedConfService != null) {

			// Read before syncing: an entry that was already ARCHIVED gets no further writes,
			// while one that becomes ARCHIVED during this sync still goes on to the branches
			// below.
			boolean forceUpdate = _selectedConfService.lcs == LifeCycleState.ARCHIVED;
			// Syncing comes first, so a NEW entry gets its server call-in record and id, and a
			// REMOVED entry is deleted, before anything else is written.
			syncConferenceService(_selectedConfService);

			// TODO: This could be the only place that we notify creation,
			// update or deletion of a conference service
			if (_selectedConfService.lcs == LifeCycleState.NEW_REMOVED
					|| forceUpdate) {

			} else {
				if (_selectedConfService.isManualConfService()) {
					if (_selectedConfService.dirty) {
						_selectedConfService.dirty = false;
						// Only dirty manual accounts are pushed, and only when both title and text
						// are within their limits; otherwise the server data is left as it was.
						if (_selectedConfService.callInInfo instanceof MeetingCallInInfo) {
							// update title and description
							// TODO - should optimize and push new information
							// out
							try {
								if (((MeetingCallInInfo) _selectedConfService.callInInfo)
										.getTitle().length() > Preferences
										.getManualServiceProviderCharLengthTitle()
										|| ((MeetingCallInInfo) _selectedConfService.callInInfo)
												.getText().length() > Preferences
												.getManualServiceProviderCharLengthDescription()) {
									// do nothing and leave data the same
								} else {
									((MeetingCallInInfo) _selectedConfService.callInInfo)
										.updateMeetingServers();
								}
							} catch (TelephonyServiceException e) {
								if (logger.isLoggable(Level.WARNING)) {
									logger.log(Level.WARNING,
											LogMessages.error_cannot_update_meetings, //$NON-NLS-1$ 
											e);
								}
							}
						}

					}
				} else {

					// Widget edits are copied into the settings objects before they are written to
					// Preferences and pushed to the meeting servers.
					if (confCallSettings != null) {
						confCallSettings.applySettings();
					}
					if (confOptions != null) {
						confOptions.applySettings();
					}

					if (_selectedConfService.cs != null) {
						if (!storeToPreferences(_selectedConfService.id,
								_selectedConfService.cs)) {
							// An invalid option 1 stops the save here, so addingNewConference and
							// the call action changes stay pending.
							return false;
						}
						try {
							ProviderFactory.getInstance()
									.getMeetingConferenceSettingsManager()
									.updateMeetingServers(
											_selectedConfService.cs);
						} catch (TelephonyServiceException e) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(Level.WARNING,
										LogMessages.error_cannot_update_meetings, //$NON-NLS-1$
										e);
							}
						}
					}
					_selectedConfService.dirty = false;
				}

			}
		}

		// clear state
		addingNewConference = false;

		// Save Call Action settings
		if (callActionsChanged) {
			String callProvider = null;
			String callbackProvider = null;
			// An empty choice list stores a null provider id.
			if (!callActionChoices.isEmpty()) {
				callProvider = callActionChoices.get(callActionChoice)
						.getProperty("ServiceProviderId"); //$NON-NLS-1$
			}
			if (!videoCallActionChoices.isEmpty()) {
				callbackProvider = videoCallActionChoices.get(
						videoCallActionChoice).getProperty("ServiceProviderId"); //$NON-NLS-1$
			}
			Preferences.setCallActionProviderId(callProvider);
			Preferences.setVideoCallActionProviderId(callbackProvider);
			try {
				IPreferenceStore store = TelephonyUIPlugin.getDefault()
						.getPreferenceStore();
				// The store is cast so it can be written to disk right away; any failure is logged
				// at FINE only.
				IPersistentPreferenceStore pstore = (IPersistentPreferenceStore) store;
				pstore.save();
			} catch (Exception e) {
				logger.log(Level.FINE, "Unable to save prefernces", e);
			}
			// The saved choices become what reset returns to.
			initialCallActionChoice = callActionChoice;
			initialVideoCallActionChoice = videoCallActionChoice;
			callActionsChanged = false;
		}

		return true;
	}

	/**
	 * Writes each field under the service id, storing "" for null. The option check comes after
	 * the call-in text, client id, password and passcode are written, so a rejected option 1
	 * leaves those already stored.
	 */
	private boolean storeToPreferences(String serviceID, ConferenceSettings conf) {
		if (conf != null) {
			// Save updated call-in information
			if (conf.getCallInInfo() != null) {
				String callInText = conf.getCallInInfo().getText();
				Preferences.setCallInInfo(serviceID,
						(callInText == null) ? ""
								: callInText);
			}
			Preferences.setClientID(serviceID, (conf.getClientId() == null) ? ""
					: conf.getClientId());
			Preferences.setClientPassword(serviceID, (conf.getClientPassword() == null) ? ""
					: conf.getClientPassword());

			Preferences.setPasscode(serviceID, (conf.getPasscode() == null) ? ""
					: conf.getPasscode());

			// Validate this option
			if (conf.getOptionValue(0) != null) {

				// A rejected option 1 shows the error label, clears the value in the settings
				// object and makes the caller stop saving.
				if (!validateOption1String(conf.getOptionValue(0))) {
					option1ErrorLabel.setVisible(true);
					conf.setOptionValue(0, ""); //$NON-NLS-1$
					return false;
				} else {
					option1ErrorLabel.setVisible(false);
				}
			}
			// Preference option numbers 1 to 4 come from settings indexes 0 to 3.
			Preferences.setOption(1, serviceID, (conf.getOptionValue(0) == null) ? ""
					: conf.getOptionValue(0));
			Preferences.setOption(2, serviceID, (conf.getOptionValue(1) == null) ? ""
					: conf.getOptionValue(1));
			Preferences.setOption(3, serviceID, (conf.getOptionValue(2) == null) ? ""
					: conf.getOptionValue(2));
			Preferences.setOption(4, serviceID, (conf.getOptionValue(3) == null) ? ""
					: conf.getOptionValue(3));
			Preferences.setServiceLocation(serviceID,
					(conf.getServiceLocation() == null) ? ""
							: conf.getServiceLocation());
		}

		return true;

	}

	/**
	 * Asks the user whether to save pending changes before leaving the page,
	 * then restores the page contents.
	 */
	@Override
	public boolean okToLeave() {
		boolean ok = true;
		if (isDirty()) {
			Shell dialog = getShell();
			int retval = new MessageDialog(
					dialog,
					Messages.connection_settings_save_info_dlgtitle, null, Messages.connection_settings_save_info_dlgtext,
					MessageDialog.QUESTION, new String[] {
					Messages.connection_settings_save, Messages.connection_settings_cancel }, 0).open();

			// Index 0 is the Save button; if saving fails the user stays on the page, otherwise the
			// descriptors are rebuilt and the page is reset.
			if (retval == 0) {
				if (!saveSettings()) {
					return false;
				}
			}

			// restore selection
			this.conferenceServices = createInitialDescriptors();
			reset();
		}
		return ok;

	}

	@Override
	public void init(IWorkbench workbench) {
		// Removes the Defaults and Apply buttons, leaving saving to OK and to the page's own save
		// buttons.
		noDefaultAndApplyButton();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@SuppressWarnings("unchecked")
	private List<ConfServiceDescriptor> createInitialDescriptors() {
		// external providers
		List<ConfServiceDescriptor> services = new ArrayList<ConfServiceDescriptor>();
		for (ServiceProvider sp : getAvailableExternalProviders()) {
			ConfServiceDescriptor csd = new ConfServiceDescriptor(sp);
			services.add(csd);
		}

		// internal
		if (ServiceProviderUtil.isInternalConferencingProviderAvailable()) {
			ConfServiceDescriptor csd = new ConfServiceDescriptor(
					ServiceProviderUtil.getInternalConferencingProvider());
			services.add(csd);
		}

		// manual dial
		try {
			// If the manager cannot be obtained, the manual dial-in accounts are left out with no
			// log entry.
			for (MeetingCallInInfo csd : (List<MeetingCallInInfo>) (List<?>) ProviderFactory.getInstance()
					.getMeetingConferenceSettingsManager()
					.getCallInInfos()) {
				ConfServiceDescriptor cd = new ConfServiceDescriptor(csd);
				services.add(cd);
			}
		} catch (TelephonyServiceException e) {

		}

		return services;
	}

	/**
	 * Gets the external (non Sametime audio/video) providers enabled for at
	 * least one community, plus the Sametime Unified Telephony provider when
	 * it has call-in information. The SIP phone provider is left out when both
	 * SUT and FPCC are enabled.
	 */
	public List<ServiceProvider> getAvailableExternalProviders() {

		String[] serviceProviderIDs = ServiceProviderUtil
				.getServiceProviderIds();

		List<ServiceProvider> availableProviders = new ArrayList<ServiceProvider>();

		for (String id : serviceProviderIDs) {
			ServiceProvider sp = ProviderFactory.getInstance()
					.createServiceProviderManager().getProvider(id);

			// Separate case for Sametime UT conferencing, which is not checked
			// against community policies. We check for conferenceSettings, to
			// determine if it should be shown or not.
			if (sp
					.getId()
					.equals(
							"com.ibm.collaboration.realtime.telephony.sti.service")) { //$NON-NLS-1$ 
				ConferenceSettings cs = sp.getConferenceSettings();
				if (cs != null && cs.getCallInInfo().getText() != null) {
					availableProviders.add(sp);
				}
			} else {
				// All external providers
				List<String> communityIds = CommunityAdapter
						.getCommunitiesForProvider(sp.getId(), true);
				if (!communityIds.isEmpty()) {
					if (!sp.isSametimeAudioVideoProvider()
							&& !(sp
									.getId()
									.equals("com.ibm.collaboration.realtime.telephony.sipphone") && CommunityAdapter.isSUTEnabled() && CommunityAdapter.isFPCCEnabled())) { //$NON-NLS-1$
						availableProviders.add(sp);
					}
				}
			}
		}
		return availableProviders;
	}

	/**
	 * Counts manual dial-in entries that are ACTIVE or NEW; removed and archived ones are ignored.
	 * After one existing account plus a New click the count is 2.
	 */
	private int countActiveManualDialAccounts() {
		int count = 0;
		for (int i = 0; i < conferenceServices.size(); i++) {
			if (conferenceServices.get(i).isManualConfService()) {
				if (LifeCycleState.ACTIVE == conferenceServices.get(i).lcs
						|| LifeCycleState.NEW == conferenceServices.get(i).lcs) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Copies into a fixed-size list, which gives the viewer a snapshot that does not follow later
	 * changes to conferenceServices.
	 */
	private List<ConfServiceDescriptor> newconferenceServiceObject() {
		return Arrays.asList(conferenceServices
				.toArray(new ConfServiceDescriptor[conferenceServices.size()]));
	}

	/**
	 * Call action changes count first; otherwise an external provider is dirty when either
	 * settings panel has edits, and any descriptor when its own dirty flag is set.
	 */
	private boolean isDirty() {
		if (callActionsChanged) {
			return true;
		}

		if (_selectedConfService == null) {
			return false;
		}

		boolean dirty = false;
		if (_selectedConfService.isExternalProvider()) {
			dirty |= confCallSettings != null && confCallSettings.isDirty();
			dirty |= confOptions != null && confOptions.isDirty();
		}
		dirty |= _selectedConfService.dirty;
		return dirty;
	}

	private void syncConferenceService(ConfServiceDescriptor conferenceService) {

		if (conferenceService == null) {
			return;
		}
		// Moves a descriptor through its lifecycle: ACTIVE writes its values, NEW creates an empty
		// call-in record and becomes ACTIVE, REMOVED deletes and becomes ARCHIVED. NEW_REMOVED
		// matches no case, so it is left alone.
		switch (conferenceService.lcs) {

		case ACTIVE:
			setConferenceServiceCallInInfo(conferenceService);
			break;
		case NEW:
			try {
				// The server assigns the id, which replaces the descriptor's id before its title
				// and text are written.
				conferenceService.callInInfo = ProviderFactory.getInstance()
						.getMeetingConferenceSettingsManager()
						.createCallInInfo(null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
				conferenceService.id = ((MeetingCallInInfo) conferenceService.callInInfo)
						.getId();
				conferenceService.lcs = LifeCycleState.ACTIVE;
				setConferenceServiceCallInInfo(conferenceService);
				// TODO maybe can track dirty property to give response so
				// we can get the create and update in the same push ;
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING,
							LogMessages.error_cannot_create_manual_dialin_account,
							e);
				}
			}
			break;
		case REMOVED:
			try {
				// Deletes only when the manager still lists an equal call-in entry; if none
				// matches, the state stays REMOVED.
				for (Object callInInfo : ProviderFactory.getInstance()
						.getMeetingConferenceSettingsManager().getCallInInfos()) {
					if (conferenceService.callInInfo instanceof MeetingCallInInfo
							&& conferenceService.callInInfo.equals(callInInfo)) {
						try {
							ProviderFactory.getInstance()
									.getMeetingConferenceSettingsManager()
									.deleteCallInInfo(conferenceService.id);
							conferenceService.lcs = LifeCycleState.ARCHIVED;
						} catch (TelephonyServiceException e) {
							if (logger.isLoggable(Level.WARNING)) {
								logger
										.log(
												Level.WARNING,
												LogMessages.error_cannot_remove_manual_dialin_account, //$NON-NLS-1$
												e);
							}
						}
						break;
					}
				}
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger
							.log(
									Level.WARNING,
									LogMessages.error_cannot_get_meeting_conference_settings_manager,
									e);
				}
			}
			break;
		case ARCHIVED:
			logger.fine("Attempted to Syncronized archived conference info"); //$NON-NLS-1$
		}
	}

	private void setConferenceServiceCallInInfo(
			ConfServiceDescriptor conferenceService) {
		// Manual accounts only get their values written into the call-in object here; saveSettings
		// does the server push.
		if (conferenceService.isManualConfService()) {
			if (conferenceService.callInInfo instanceof MeetingCallInInfo) {
				conferenceService.callInInfo.setText(conferenceService.callInInfoText);
				((MeetingCallInInfo) conferenceService.callInInfo).setTitle(conferenceService.label);
			}
		} else {
			// External conference service provider
			
			ServiceProvider sp=ProviderFactory.getInstance()
					.createServiceProviderManager().getProviderByUniqueId(conferenceService.serviceProviderUniqueId);
			sp.getConferenceSettings().getCallInInfo().setText(conferenceService.callInInfoText);
			try {
				sp.getConferenceSettings().updateMeetingServers();
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING,
							LogMessages.error_cannot_update_meetings, //$NON-NLS-1$
							e);
				}
			}
		}
	}

	// the given provider is selected the next time the page contents are
	// created
	public static void setFocusOnConnectionSettings(String id) {
		// processTableSelection uses this id once and then clears it.
		focusOnProviderId = id;
	}

	/**
	 * Set in createContents and used to size the shell after each selection change.
	 */
	private Composite parent = null;
	/**
	 * An empty string means no provider is waiting to be selected.
	 */
	private static String focusOnProviderId = ""; //$NON-NLS-1$
	private Composite container;

	private void enableSaveButton() {
		// Manual dial-in case: Save is enabled only when the trimmed title is not blank and
		// neither trimmed length is over its limit. With a title limit of 50, a title of three
		// spaces disables Save and shows the error text.
		if (saveCIEditsButton != null && saveCIEditsButton.isVisible()
				&& callInAccountTitleText != null
				&& callInAccountTitleText.isVisible()
				&& callInInformationText != null
				&& callInInformationText.isVisible()) {

			boolean saveEnabled = true;
			if (callInAccountTitleText.getText().trim().length() == 0
					|| callInInformationText.getText().trim().length() > Preferences.getManualServiceProviderCharLengthDescription()
					|| callInAccountTitleText.getText().trim().length() > Preferences.getManualServiceProviderCharLengthTitle()) {
				saveEnabled = false;
			}
			saveCIEditsButton.setEnabled(saveEnabled);
			if (notValid != null)
				notValid.setVisible(!saveEnabled);
		} else if (saveExtEditsButton != null && callInInformationText != null
				&& callInInformationText.isVisible()) {
			GridData gd = (GridData) saveExtEditsButton.getLayoutData();
			gd.exclude = false;
			saveExtEditsButton.setVisible(true);
			saveExtEditsButton.setEnabled(true);

		} else if (saveExtEditsButton != null) {
			saveExtEditsButton.setEnabled(false);
			saveExtEditsButton.setVisible(false);
		}
	}

	private void createMRtable(Composite container, final String confId, int mraCascading) {

		// The table is rebuilt when its column count does not fit the policy: 3 columns for
		// mraCascading 1, 4 otherwise. A value of 1 with a 4-column table disposes and recreates
		// it.
		if (table != null && table.getColumnCount() != (mraCascading == 1 ? 3 : 4)) {
			table.dispose();
			table = null;
		}
		if (table == null) {
			table = new Table(confServiceGroupMR, 68125);
			table.setLinesVisible(true);
			TableLayout layout = new TableLayout();
			// Four weights are set even when only three columns are created.
			layout.addColumnData(new ColumnWeightData(10, true));
			layout.addColumnData(new ColumnWeightData(25, true));
			layout.addColumnData(new ColumnWeightData(30, true));
			layout.addColumnData(new ColumnWeightData(35, true));
			table.setLayout(layout);
			TableColumn[] column = null;
			String[] names;
			if (mraCascading == 1) {
				// The unnamed first column holds each row's radio button.
				names = new String[] { "", //$NON-NLS-1$
						Messages.label_meeting_room_center__name,
						Messages.conf_rooms_conf_line_rate };
			} else {
				names = new String[] { "", //$NON-NLS-1$
						Messages.label_meeting_room_center__name,
						Messages.conf_rooms_video_optimization,
						Messages.conf_rooms_conf_line_rate };
			}
			column = new TableColumn[names.length];
			for (int i = 0; i < names.length; i++) {
				column[i] = new TableColumn(table, SWT.NONE);
				column[i].setText(names[i]);
			}

			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = 100;
			table.setLayoutData(gridData);
			table.setHeaderVisible(true);
			column = table.getColumns();

		} else {
			// need to get rid of the radio buttons
			TableItem[] items = table.getItems();
			// After this loop the table has no rows, so the loop below creates a new row for every
			// room.
			for (TableItem item : items) {
				if (item != null) {
					((Button) item.getData()).dispose();
					item.dispose();
				}
			}
		}
		VMProvisioningManager vmm = VMProvisioningManager.getInstance();

		int rowCount = 0;
		Map<String, List<VMRoom>> communityRooms = vmm.getAllCommunityRooms();
		List<VMRoom> roomList = null;
		Iterator<VMRoom> roomsIter = null;

		// A blank confId falls back to a fixed community key.
		if (confId != null && confId.trim().length() > 0) {
			roomList = communityRooms.get(confId);
		} else {
			roomList = communityRooms.get("st1828586621"); //$NON-NLS-1$
		}

		if (roomList != null) {
			roomList.size();
		}

		int tableCount = table.getItemCount();

		if (roomList != null) {

			roomsIter = roomList.iterator();
			int count = 0;

			while (roomsIter.hasNext()) {

				VMRoom room = roomsIter.next();
				String rtaName = room.getName();
				String propString = null;

				Properties props = room.getProperties();
				TableItem item = null;

				if (count >= tableCount) {
					item = new TableItem(table, SWT.CHECK);
				} else {
					item = table.getItem(count);
				}
				item.setText(1, rtaName);
				count++;

				propString = props.toString();
				// Splits the Properties toString form, e.g. "{a=1, b=2}": the text between the
				// first '=' and the first ',' is "1" and goes to the line-rate column, the text
				// between the last '=' and the closing brace is "2". A room with a single property
				// has no comma, so its one value, up to the closing brace, is taken for both.
				String vidConfVal = propString.substring(propString
						.indexOf("=") + 1, propString.indexOf(",") < 0 ? propString //$NON-NLS-1$ //$NON-NLS-2$
						.lastIndexOf("}") : propString.indexOf(",")); //$NON-NLS-1$ //$NON-NLS-2$
				String vidCallBackVal = propString.substring(propString
						.lastIndexOf("=") + 1, propString.lastIndexOf("}")); //$NON-NLS-1$ //$NON-NLS-2$
				String roomIDVal = room.getId();

				// With 3 columns the first property value fills column 2; with 4 it fills column
				// 3, and the last value fills column 2.
				if (mraCascading == 1) {
					item.setText(2, vidConfVal);
				} else {
					item.setText(3, vidConfVal);
					item.setText(2, vidCallBackVal);
				}
				roomId.put(item, roomIDVal);
				// The radio button sits in column 0 through a TableEditor, and its data holds the
				// row index the listener uses.
				final Button rbutton = new Button(table, SWT.RADIO);
				rbutton.pack();
				item.setData(rbutton);
				TableEditor editor = new TableEditor(table);
				editor.minimumWidth = rbutton.getSize().x;
				editor.setEditor(rbutton, item, 0);
				rbutton.setData(Integer.valueOf(rowCount));
				final Set<String> commIdSet = communityRooms.keySet();

				List<String> commHostList = new ArrayList<String>();
				// Refills preferenceData with the stored room id for every community host that has
				// one.
				for (String key : commIdSet) {
					String host = CommunityUtil.getCommunityHost(key);
					String key1 = Preferences.getVMRoomId(host);
					if (key1 != null) {
						commHostList.add(host);
						preferenceData.put(host, key1);
					}
				}
				// Preselects the row whose room id is the one stored for the host chosen in the
				// combo.
				if (roomId.get(item) != null
						&& roomId.get(item).equals(preferenceData.get(strConfID))) {
					rbutton.setSelection(true);
				}
				rowCount++;
				rbutton.addSelectionListener(new SelectionListener() {

					// The chosen room id is written to Preferences at once, under strConfID, or
					// under the fixed key when confId is null; the save button is only enabled
					// here.
					public void widgetSelected(SelectionEvent event) {

						Button btn = (Button) event.getSource();
						int count = (Integer) btn.getData();
						table.setSelection(count);
						TableItem item = table.getItem(count);

						if (rbutton.getSelection()) {
							saveExtEditsButton.setEnabled(true);
						}
						if (confId != null) {

							if (strConfID != null) {
								if (roomId.get(item) != null) {
									Preferences.setVMRoomId(strConfID, roomId.get(item));
								}
							}
						} else {
							Preferences.setVMRoomId("st1828586621", roomId.get(item)); //$NON-NLS-1$
						}
					}

					public void widgetDefaultSelected(SelectionEvent event) {


					}
				});

			}
		}
		table.getItems();
		// Leaves the group hidden; callers that want it shown call
		// setVisibilityOfProvisioningGroup(true) afterwards.
		setVisibilityOfProvisioningGroup(false);
	}

	private void createCommunityIdCombo(Composite composite) {
		// The group holds the combo, the room table and its heading label; its minimum height is
		// 300.
		confServiceGroupMR = new Group(composite, SWT.NONE);
		confServiceGroupMR.setText(Messages.connection_settings_conference_rooms);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		gl.numColumns = 1;
		confServiceGroupMR.setLayout(gl);
		gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.minimumHeight = 300;
		confServiceGroupMR.setLayoutData(gd2);
		comunityIdCombo = new Combo(confServiceGroupMR, SWT.READ_ONLY | SWT.DROP_DOWN);
		VMProvisioningManager vmm = VMProvisioningManager.getInstance();
		Map<String, List<VMRoom>> communityRooms = vmm.getAllCommunityRooms();
		final Set<String> commIdSet = communityRooms.keySet();
		// One entry per community, in the order of the map's key set, shown as the community host;
		// select(0) after each add keeps the first entry selected.
		for (String key : commIdSet) {
			String host = CommunityUtil.getCommunityHost(key);
			comunityIdCombo.add(host);
			comunityIdCombo.select(0);
		}
		comunityIdCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleCommunityIdChange();

			}

		});
	}

	/**
	 * Maps the chosen host back to its community key, reads that community's A/V capability policy
	 * value to pick the table layout, and rebuilds the table. If no host matches, the cleared
	 * table is still shown.
	 */
	private void handleCommunityIdChange() {
		this.strConfID = comunityIdCombo.getText();
		this.table.clearAll();
		VMProvisioningManager vmm = VMProvisioningManager.getInstance();
		Map<String, List<VMRoom>> communityRooms = vmm.getAllCommunityRooms();
		final Set<String> commIdSet = communityRooms.keySet();
		for (String key : commIdSet) {
			String host = CommunityUtil.getCommunityHost(key);
			if (host.equals(strConfID)) {

				this.value = (Integer) MediaPolicyResolver.getInstance().getMediaPolicy(key, MediaPolicyConstants.getAVCapAvailablePolicyKey(key)).getAttrValue();
				createMRtable(this.container, key, value);
				setVisibilityOfProvisioningGroup(true);
				break;
			}
		}
		this.table.setVisible(true);
		this.label.setVisible(true);
	}

	/**
	 * Column 0 shows each descriptor's label. Column 1 shows the integration level: call-in only
	 * for manual accounts and the sti service, integrated use for other external providers, and
	 * the internal level for the rest.
	 */
	final static class ConfServiceTableLabelProvider implements ITableLabelProvider {

		List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();

		public void addListener(ILabelProviderListener listener) {
			listeners.add(listener);
		}

		public void dispose() {
		}

		/**
		 * Returning false means property-based updates never relabel a row; labels change only
		 * when the viewer gets new input.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			listeners.remove(listener);
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ConfServiceDescriptor) {
				ConfServiceDescriptor csd = (ConfServiceDescriptor) element;
				String value = null;
				switch (columnIndex) {
				case 0:
					if (csd.isManualConfService()) {
						value = csd.label;
					} else if (csd.isExternalProvider()) {
						value = csd.label;
					} else {
						value = csd.label;
					}
					if (value != null) {
						return value;
					}
					break;
				case 1:
					if (csd.isManualConfService()) {
						return Messages.connection_settings_integ_lvl_callin_only;
					} else if (csd.id
							.equals("com.ibm.collaboration.realtime.telephony.sti.service")) { //$NON-NLS-1$
						return Messages.connection_settings_integ_lvl_callin_only;
					} else if (csd.isExternalProvider()) {
						return Messages.connection_settings_integ_lvl_integrated_use;
					} else {
						return Messages.connection_settings_integ_lvl_stav;
					}
				}

			}
			return ""; //$NON-NLS-1$
		}
	}

	static class ConfServiceStructuredContentProvider implements IStructuredContentProvider {

		@SuppressWarnings("unchecked")
		public Object[] getElements(Object inputElement) {
			List<ConfServiceDescriptor> conServiceDescriptors = (List<ConfServiceDescriptor>) inputElement;
			List<ConfServiceDescriptor> active = new ArrayList<ConfServiceDescriptor>();
			int length = conServiceDescriptors.size();
			for (int i = 0; i < length; i++) {
				if (conServiceDescriptors.get(i).lcs == LifeCycleState.ACTIVE
						|| conServiceDescriptors.get(i).lcs == LifeCycleState.NEW) {
					active.add(conServiceDescriptors.get(i));
				}
			}
			return active.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
	}

	/**
	 * NEW entries are created on the server by syncConferenceService, REMOVED ones are deleted and
	 * become ARCHIVED, and NEW_REMOVED ones are skipped by both the sync and saveSettings.
	 */
	static enum LifeCycleState {
		ACTIVE, NEW, REMOVED, NEW_REMOVED, ARCHIVED
	}

	static enum ConfType {
		STAV_INTERNAL, EXT_SVC_PROVIDER, MANUAL_DIAL
	}

}
