/*
 * Provides the preference page where the first-party SIP softphone's registration settings are
 * edited, applied and used to register or unregister. init loads the stored values into fields and
 * looks up the call service provider. createContents builds the widgets, copies those fields into
 * them through updateUI, and only then attaches listeners, so the initial fill triggers no
 * validation. Each edit re-runs validatePreferences and setRegisterButtonEnabled, and performApply
 * writes the widget values back to the fields, PreferenceStorage and the account manager. The page
 * also serves as the PreferenceDataSource that the adapter reads during registration. Call and
 * service events then update the status text on the UI thread until dispose detaches the page.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.preferences;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sipphone.Activator;
import com.ibm.collaboration.realtime.telephony.sipphone.accounts.SIPAccountManager;
import com.ibm.collaboration.realtime.telephony.sipphone.accounts.SIPAccountUtil;
import com.ibm.collaboration.realtime.telephony.sipphone.service.FPCCServiceUtil;
import com.ibm.collaboration.realtime.telephony.sipphone.service.FirstPartySIPCallServiceAdapter;
import com.ibm.collaboration.realtime.telephony.sipphone.service.FirstPartySIPCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.sipphone.service.event.FPCCServiceEvent;
import com.ibm.collaboration.realtime.telephony.sipphone.service.event.FPCCServiceEventDispatcher;
import com.ibm.collaboration.realtime.telephony.sipphone.service.event.FPCCServiceListener;
import com.ibm.collaboration.realtime.telephony.sipphone.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Takes four roles: the workbench page itself, a CallListener for service availability, the
 * PreferenceDataSource read by FirstPartySIPCallServiceAdapter, and an FPCCServiceListener for
 * registration failures.
 */
public class FirstPartySIPServicePreferencePage extends PreferencePage implements IWorkbenchPreferencePage, CallListener, PreferenceDataSource, FPCCServiceListener {
	

    /** Preference page ID. */
    public static final String PREF_PAGE_ID = "com.ibm.collaboration.realtime.telephony.sipphone.preferences.FirstPartySIPServicePreferencePage";

    /**
     * Shown as the address when the phone is not registered; it goes through
     * getDisplayableAddressUri like a real URI.
     */
    private static String UNAVAILABLE = Errors.unavailable;

    private static final String CNAME = FirstPartySIPServicePreferencePage.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CNAME);

    /**
     * Widget fields stay null until createContents runs, so updateUI and the getters below must
     * not be called before it.
     */
    private Text _textboxProxyServer;
    private Text _textboxDisplayName;
    private Text _textboxAuthName;
    private Text _textboxPassword;
    private Text _textboxDomainAddress;
    private Text _textRegistrationStatus;
    private Text _textAddressURI;

    private Button _checkboxPassword;
    private Button _checkboxAutoReg;
    private Button _buttonRegister;

    /**
     * Toggles use of an outbound proxy: it enables _textboxProxyServer and decides whether the
     * proxy is validated and whether a domain is required.
     */
    private Button _checkBox;

    private PreferenceStorage _prefStorage = PreferenceStorage.getInstance();
    private SIPAccountManager _accountManager = SIPAccountManager.getInstance();
    /**
     * Stays null when the service is unavailable at init, and every use checks for that.
     */
    private FirstPartySIPCallServiceProvider _serviceProvider;
    
    /**
     * Working copies of the stored settings: loadPreferences fills them, updateUI shows them, and
     * performApply replaces them with widget values before savePreferences persists them.
     */
    private String _authorizationName;
    private String _displayName;
    private String _proxyFQDN;
    private boolean _rememberPassword;
    private boolean _enableAutoReg;

    private boolean _useOutbandProxy;
    
    private String _domain;

	private static boolean _firstLoad;
	
	//***********************************************************/
	@Override
	public void init(IWorkbench workbench) {
		// Settings are loaded here, before createContents, because updateUI reads these fields to
		// fill the widgets.
		_firstLoad = true;
		loadPreferences();
		
		try {
			// If the provider is unavailable, _serviceProvider stays null, and createContents and
			// updateUI then skip it.
			_serviceProvider = FPCCServiceUtil.getFPCCServiceProvider();
		} catch (final ServiceUnavailableException e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
		}
		// The matching removeListener is in dispose, so this page gets processServiceEvent
		// callbacks only while it is open.
		FPCCServiceEventDispatcher.getInstance().addListener(this);

	}
	
	@Override
	public void dispose() {
		// The provider listener was added in createContents, and only when the provider was
		// available.
		if (_serviceProvider != null){
			try {
				_serviceProvider.removeListener(this);
			} catch (final TelephonyServiceException e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
			}
		}
		//when settings page is closed
		FPCCServiceEventDispatcher.getInstance().removeListener(this);
		
		super.dispose();
	}

	@Override
    protected Control createContents(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout(1, false));
        // One column, so the three groups stack vertically.
        container.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL| GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        //************************************************************************************//
        //status section
        final Group pnlStatus = new Group(container, SWT.NONE);
        pnlStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        // Two columns: each row pairs a label with its value widget.
        pnlStatus.setLayout(new GridLayout(2, false));

        new Label(pnlStatus, SWT.LEFT).setText(Messages.registrationStatus);

        // This text also serves as the page's registration state: setRegisterButtonEnabled
        // compares it with the Messages status strings.
        _textRegistrationStatus = new Text(pnlStatus, SWT.READ_ONLY | SWT.BORDER);
        _textRegistrationStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        new Label(pnlStatus, SWT.NONE).setText(Messages.sipAddress);

        _textAddressURI = new Text(pnlStatus, SWT.READ_ONLY | SWT.BORDER);

        _textAddressURI.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        //************************************************************************************//
        //registration settings section
        final Group pnlRegSettings = new Group(container, SWT.NONE);
        pnlRegSettings.setText(Messages.registrationSettings);
        pnlRegSettings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        pnlRegSettings.setLayout(new GridLayout(2, false));

        new Label(pnlRegSettings, SWT.NONE).setText(Messages.useOutbandProxy);
        _checkBox = new Button(pnlRegSettings, SWT.CHECK);
        
        new Label(pnlRegSettings, SWT.NONE).setText(Messages.outbandProxy);
        _textboxProxyServer = new Text(pnlRegSettings, SWT.BORDER | SWT.SINGLE);
        _textboxProxyServer.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // Disabled until the proxy checkbox is selected; updateUI enables it when the stored
        // setting uses a proxy.
        _textboxProxyServer.setEnabled(false);

        new Label(pnlRegSettings, SWT.NONE).setText(Messages.domain);
        _textboxDomainAddress = new Text(pnlRegSettings, SWT.BORDER | SWT.SINGLE);
        _textboxDomainAddress.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        
        new Label(pnlRegSettings, SWT.NONE).setText(Messages.displayName);
        _textboxDisplayName = new Text(pnlRegSettings, SWT.BORDER | SWT.SINGLE);
        _textboxDisplayName.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        new Label(pnlRegSettings, SWT.NONE).setText(Messages.authorizationName);
        _textboxAuthName = new Text(pnlRegSettings, SWT.BORDER | SWT.SINGLE);
        _textboxAuthName.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        new Label(pnlRegSettings, SWT.NONE).setText(Messages.password);
        // SWT.PASSWORD masks the characters typed.
        _textboxPassword = new Text(pnlRegSettings, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        _textboxPassword.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));

        // Empty label fills the first column so the checkbox lines up under the input fields.
        new Label(pnlRegSettings, SWT.NONE);
        _checkboxPassword = new Button(pnlRegSettings, SWT.CHECK);
        _checkboxPassword.setText(Messages.prefPageRememberPassword);
        
        // It has no text yet: updateRegistrationStatus labels it Register or Unregister, and the
        // click handler chooses its action from that label.
        _buttonRegister = new Button(pnlRegSettings, SWT.PUSH);
        _buttonRegister.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));

        //************************************************************************************//
        //auto registration section
        final Group pnlProxySettings = new Group(container, SWT.NONE);
        pnlProxySettings.setText(Messages.automaticRegistration);
        pnlProxySettings.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        pnlProxySettings.setLayout(new GridLayout(2, false));

        _checkboxAutoReg = new Button(pnlProxySettings, SWT.CHECK);
        _checkboxAutoReg.setText(Messages.prefPageAutoRegistration);
        // Filler completes the two-column row.
        new Label(pnlProxySettings, SWT.NONE);
        
        // Runs before any listener is attached, so the setText calls in updateUI fire no
        // validation or button updates.
        updateUI();

        // Add listeners
        addRegisterButtonListener(_buttonRegister, this);
        // Only these three fields re-validate on each edit; changes to the authorization name or
        // password do not.
        addTextboxListener(_textboxDisplayName);
        addTextboxListener(_textboxDomainAddress);
        addTextboxListener(_textboxProxyServer);
      
        _checkBox.addSelectionListener(new SelectionAdapter() {

			@Override
        	public void widgetSelected(final SelectionEvent event) {

        		// Despite the name, this is the checkbox's selection state, not a visibility flag.
        		boolean isVisible = _checkBox.getSelection();

        		if(isVisible) {
        			
            		_textboxProxyServer.setEnabled(true);
            		
            		// Validation runs only when the field already has text, so checking the box
            		// with an empty proxy shows no error at once.
            		if (!_textboxProxyServer.getText().isEmpty()) {
            			validatePreferences();
            		}
            		// While the proxy field is empty, this disables the Register button through
            		// the proxy branch of setRegisterButtonEnabled.
            		setRegisterButtonEnabled();
        		}
        		else {
        			
            		// Without a proxy, validatePreferences also requires a non-empty domain, so
            		// unchecking can produce the domain error.
            		_textboxProxyServer.setEnabled(false);

            		if (!_textboxProxyServer.getText().isEmpty()) {
            			validatePreferences();
            		} else {
            			setMessage(null);
            		}
            		validatePreferences();
            		setRegisterButtonEnabled();
            	}
            }
        });
        
        // listen for call service availability changes
        try {
			if (_serviceProvider != null) {
				// Registers for processCallEvent, which reports service availability and changes
				// the status text.
				_serviceProvider.addListener(this);
			}
		} catch (final TelephonyServiceException e) {
			LOGGER.log(Level.SEVERE, e.getMessage());
		}

        return parent;
	}
	
	@Override
	public boolean performOk() {
		// Saving goes through performApply, which returns early without saving when validation
		// fails.
		performApply();

		return super.performOk();
	}

	public void performApply() {
		// validatePreferences has already set the error message, so the user sees why nothing was
		// saved.
		if (!validatePreferences())
			return;

		// save changes
		_proxyFQDN = _textboxProxyServer.getText();
		_authorizationName = _textboxAuthName.getText();
		_displayName = _textboxDisplayName.getText();
		_rememberPassword = _checkboxPassword.getSelection();
		_enableAutoReg = _checkboxAutoReg.getSelection();
		_domain = _textboxDomainAddress.getText();
		_useOutbandProxy = _checkBox.getSelection();
		
		savePreferences();

		// enable/disble Register button accordingly
		setRegisterButtonEnabled();

		// save or delete the password in the account manager
		if (_rememberPassword) {
			// getTextChars returns a char array, which is passed to SIPAccountUtil.zeroMemory
			// after saving instead of being kept as a String.
			final char[] pass = _textboxPassword.getTextChars();

			// The password is keyed by the domain and authorization name, so updateUI can only
			// find it later under the same pair.
			_accountManager.savePassword(_domain, _authorizationName, pass);
			SIPAccountUtil.zeroMemory(pass);
		} else {
			// With remember unchecked, any password stored for this domain and authorization name
			// is deleted.
			_accountManager.deletePassword(_domain, _authorizationName);
		}
	}

	@Override
	public void performDefaults() {
		// Canceling the confirmation leaves the widgets and the registration unchanged.
		if (!MessageDialog.openConfirm(getShell(), null, Messages.confirmRestoreDefaults)) {
			return;
		}

		// Only the widgets are reset, and nothing is saved; the defaults are stored only when
		// Apply or OK runs performApply.
		_textboxDomainAddress.setText("");
        _textboxAuthName.setText(CommunityUtil.getDefaultUsername());
        // The default display name is the local person's directory telephone number.
        _textboxDisplayName.setText(TelephonyCoreUtil.getDirectoryTelephoneNumber(PeopleUtil.getLocalPerson()));
        _textboxProxyServer.setText("");
        _textboxPassword.setText("password");
        
        _checkboxAutoReg.setSelection(false);
        _checkboxPassword.setSelection(false);
        _checkBox.setSelection(false);
        
        //unregister if registered
		FirstPartySIPCallServiceAdapter adapter;
		try {
			// This adapter reads from _prefStorage, that is the saved values, unlike the Register
			// button's adapter, which reads the page's widgets.
			adapter = new FirstPartySIPCallServiceAdapter(_prefStorage);
			// Unregisters only when a provider exists and reports the softphone registered.
			if (_serviceProvider != null && _serviceProvider.isSoftphoneRegistered()) {
				adapter.unregister();
			}
		} catch (ServiceUnavailableException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void processServiceEvent(final FPCCServiceEvent event) {
		String eventType = event.getEventType();
		// These two event types reset the page to not registered; every other service event is
		// ignored.
		if ("sipProxyUnreachable".equals(eventType)
				|| "sipRegistrationFailure".equals(eventType)) {
			handleRegistrationFailure();
		}
	}
	
	private void updateUI() {
		
        // update text boxes
        _textboxAuthName.setText((_authorizationName == null) ? "" : _authorizationName);
        _textboxDisplayName.setText((_displayName == null) ? "" : _displayName);
        _textboxProxyServer.setText((_proxyFQDN == null) ? "" : _proxyFQDN);
        _textboxDomainAddress.setText((_domain == null) ? "" : _domain );

        // update password textbox
        if (_rememberPassword) {
            _checkboxPassword.setSelection(true);

            final char[] pass = _accountManager.getPassword(_domain, _authorizationName);

            if (pass != null) {
                _textboxPassword.setTextChars(pass);
                SIPAccountUtil.zeroMemory(pass);
            }
        }
        
        //if password is empty, pull from cred store using
        //	communityId for the cred password
        if (_textboxPassword.getText().equals("") && PreferenceStorage.getInstance().isDefaultSettings()) {
			try {
				final char[] pass = CredentialStoreUtil.getCredentialStoreMgr().getCommunityCredential(getCommunityId()).getKey();
				_textboxPassword.setTextChars(pass);
				SIPAccountUtil.zeroMemory(pass);
			} catch (Exception e) {}
        }

        // checkbox
        if(_useOutbandProxy) {
        	// Only sets, never clears, because the widgets here are freshly built with the
        	// checkboxes cleared and the proxy field disabled.
        	_checkBox.setSelection(true);
        	_textboxProxyServer.setEnabled(true);
        }
        if (_enableAutoReg) {
            _checkboxAutoReg.setSelection(true);
        }

        // registration status
        if (_serviceProvider != null && _serviceProvider.isSoftphoneRegistered()) {
            updateRegistrationStatus(true, _serviceProvider.getSoftphoneAddressUri());
        } else {
            // Passing UNAVAILABLE as the address makes the address field show that text.
            updateRegistrationStatus(false, UNAVAILABLE);
        }

        // disable/enable Register button
        setRegisterButtonEnabled();

        // disable checkbox for auto-registration at startup if FPCC is set
        // to start up at early startup
        if (FPCCServiceUtil.isEarlyStartupEnabled()) {
			_checkboxAutoReg.setEnabled(false);
		}
	}
	
	/**
     * Loads preferences using PreferenceStorage
     */
    private void loadPreferences() {
        // Settings are loaded from the store only once and shared through the PreferenceStorage
        // singleton.
        if (!_prefStorage.isSettingsLoaded()) {
            _prefStorage.loadSettings();
        }
        _authorizationName = _prefStorage.getAuthorizationName();
        _proxyFQDN = _prefStorage.getProxyServerFQDN(); 
        _displayName = _prefStorage.getDisplayName();
        _rememberPassword = _prefStorage.isRememberPasswordEnabled();
        _enableAutoReg = _prefStorage.isAutoRegistrationEnabled();
        _domain = _prefStorage.getDomain();
        _useOutbandProxy = _prefStorage.is_isOutBandProxy();
    }

    /**
     * Saves preferences to PreferenceStorage.
     * NOTE: PreferenceStorage needs to be saved explicitly.
     */
    private void savePreferences() {
        _prefStorage.setAuthorizationName(_authorizationName);
        _prefStorage.setDisplayName(_displayName);
        _prefStorage.setProxyServerFQDN(_proxyFQDN);
        _prefStorage.setRememberPassword(_rememberPassword);
        _prefStorage.setAutoRegistration(_enableAutoReg);
        _prefStorage.setDomain(_domain);
        _prefStorage.set_isOutBandProxy(_useOutbandProxy);
        // The setters alone do not persist anything; saveSettings writes them out.
        _prefStorage.saveSettings();
    }


    /**
     * Adds listener to Register button.
     *
     * @param button The Register/Unregister button
     * @param dataSource PreferenceDataSource for FirstPartySIPCallServiceAdapter
     *
     * @see FirstPartySIPCallServiceAdapter
     */
    private void addRegisterButtonListener(final Button button, final PreferenceDataSource dataSource) {
        // One listener handles both actions, choosing between them by the button's current label.
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                try {
                    // The page is the data source, so the adapter reads the live widget values
                    // through the getters below.
                    final FirstPartySIPCallServiceAdapter adapter = new FirstPartySIPCallServiceAdapter(dataSource);

                    // Example of a register click: the status becomes Registering, so
                    // setRegisterButtonEnabled disables the button. A later serviceAvailable event
                    // with a valid URI sets Registered and Unregister, and re-enables the button.
                    // A failure event instead restores Register.
                    if (Messages.register.equals(button.getText())) {
                    	if (!validatePreferences())
                    		return;
                    	
                        _textRegistrationStatus.setText(Messages.registering);
                        // The settings are saved before registering, so the stored values match
                        // what is being registered.
                        performApply();
                        register(adapter);
                        setRegisterButtonEnabled();
                    } else {
                        // show Unregister Confirm Dialog unless it's hidden
                        if (!hideUnregisterDialog()) {
                            final ConfirmUnregisterDialog dialog = new ConfirmUnregisterDialog();
                            dialog.show();
                            if (!dialog.getReturnStatus())
                                return;
                        }
                        // Unregistering disables the button until a serviceUnavailable event sets
                        // the status to not registered.
                        _textRegistrationStatus.setText(Messages.unregistering);
                        adapter.unregister();
                        setRegisterButtonEnabled();
                    }
                } catch (final ServiceUnavailableException e) {
                    LOGGER.log(Level.SEVERE, e.getMessage());
                }
            }
        });
    }
    
    private void register(final FirstPartySIPCallServiceAdapter adapter) {
    	// asyncExec queues the call, so the click handler returns and the Registering text can
    	// repaint first; adapter.register still runs on the UI thread.
    	DisplayLoop.getDisplay().asyncExec(new Runnable() {
    			
    			@Override
    			public void run() {
    				adapter.register();
    			}
    	});
	}

    /**
     * Adds textbox listener.
     *
     * @param text
     */
    private void addTextboxListener(final Text text) {
        text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent e) {
                // Validation runs first so the error message is current, then the button state is
                // recomputed from the fields.
                validatePreferences();
                setRegisterButtonEnabled();
            }
        });
    }

    /**
     * Updates the registration status of the first party SIP soft phone.
     *
     * @param isRegistered True if already registered.
     *      False if not registered.
     * @param addressUri
     */
    private void updateRegistrationStatus(final boolean isRegistered, final String addressUri) {
        // always use UI thread
    	DisplayLoop.getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                if (isRegistered) {
                    _textRegistrationStatus.setText(Messages.registered);
                    _buttonRegister.setText(Messages.unregister);
                } else {
                    _textRegistrationStatus.setText(Messages.notRegistered);
                    _buttonRegister.setText(Messages.register);
                }
                // Converts either a real SIP URI or the UNAVAILABLE text into what the address
                // field shows.
                final String address = FPCCServiceUtil.getDisplayableAddressUri(addressUri);
                _textAddressURI.setText(address);
                // This is called after the status text is set because it reads that text.
                setRegisterButtonEnabled();
            }
        });
    }

    @Override
    public void processCallEvent(final CallEvent event)
            throws TelephonyServiceException {
        if ("serviceAvailable".equals(event.getEventType())) {
            final String addressUri = event.getAddressUri();
            // A serviceAvailable event with an invalid URI leaves the status as it was, for
            // example still Registering.
            if (FPCCServiceUtil.isValidSipUri(addressUri)) {
                updateRegistrationStatus(true, addressUri);
            }
        }
        // A separate check rather than else, but one event has one type, so at most one branch
        // runs.
        if ("serviceUnavailable".equals(event.getEventType())) {
            updateRegistrationStatus(false, UNAVAILABLE);
        }
    }

    /**
     * Enables/Disables Register button based on the status of other elements in preferences
     *
     * @return True if Register button is enabled. False otherwise.
     */
    private boolean setRegisterButtonEnabled() {
        // The button state is derived from the status label text, so changing any of those
        // Messages strings changes the logic.
        final String registrationStatus = _textRegistrationStatus.getText();

        // if already registered, enable Regsiter button
        if (Messages.registered.equals(registrationStatus)) {
            _buttonRegister.setEnabled(true);
            // The button stays enabled here so it can act as Unregister, yet the method returns
            // false.
            return false;
        }
        // if the process is transition state from "Registering...", disable Register button
        else if (Messages.registering.equals(registrationStatus) ||
                Messages.unregistering.equals(registrationStatus)) {
            _buttonRegister.setEnabled(false);
            return false;
        }
        
        // if user checks Proxy checkbox
        else if((_checkBox.getSelection()) && isProxyServerEmpty()) {
        	_buttonRegister.setEnabled(false);
        	return false;
        }
        // if Domain Name is empty, disable Register button
        else if (isDomainNameEmpty()) {
            // An empty domain disables the button even with a proxy, though validatePreferences
            // accepts an empty domain in that case.
            _buttonRegister.setEnabled(false);
            return false;
        }
        else {
            // if community ID is empty, disable Register button
            final String communityId = _prefStorage.getCommunityId();
            // Community ID comes from storage, not from any field; null or empty blocks
            // registration.
            if (communityId == null || "".equals(communityId)) {
                _buttonRegister.setEnabled(false);
                return false;
            }
        }
        // otherwise, enable Register button
        _buttonRegister.setEnabled(true);

        return true;
    }

    /**
     * Checks if the preference fields contain valid data based on defined PreferenceValidator.
     *
     * @return True if all the fields data are valid. False otherwise.
     *
     * @see PreferenceValidator
     */
    private boolean validatePreferences() {
        // The validator is created fresh on each call.
        final PreferenceValidator validator = new PreferenceValidator();

        // if checked, validate server fields
        if(_checkBox.getSelection()){
        	// The proxy is checked only when the box is selected, so a bad proxy in a disabled
        	// field is ignored.
        	if (!validator.isValidProxyServer(_textboxProxyServer.getText())) {
                setMessage(Messages.errorInvalidServer, IMessageProvider.ERROR);
                return false;
            }
        }
        //if not checked, don't validate
        else {
        	// Clears any earlier proxy error before the domain checks, which may set their own
        	// message.
        	setMessage(null);
        }

        // validate domain address fields
		if (!validator.isValidDomain(_textboxDomainAddress.getText())) {
			setMessage(Messages.errorInvalidDomain, IMessageProvider.ERROR);
			return false;
		}
		
		//a domain is required when no outband proxy is used
		if(!_checkBox.getSelection() && isDomainNameEmpty()){
			setMessage(Messages.errorInvalidDomain, IMessageProvider.ERROR);
			return false;
		}

        // otherwise, all valid
        setMessage(null);

        return true;
    }


    private boolean isProxyServerEmpty() {
    	String server = _textboxProxyServer.getText();

		// Empty means zero-length; a blank value of spaces counts as non-empty.
		return ((server == null) || ("".equals(server)));

    }

    /**
     * Checks if domain name is empty.
     *
     * @return True if it's empty. False otherwise.
     */
    private boolean isDomainNameEmpty() {
    	
    	String domain = _textboxDomainAddress.getText();

		return ((domain == null) || ("".equals(domain)));

    }


    /**
     * Checks if display name is empty.
     *
     * @return True if it's empty. False otherwise.
     */
    private boolean isDisplayNameEmpty() {
        final String name = getDisplayName();
        return ((name == null) || ("".equals(name)));
    }

    /**
     * Retrieves fully qualified domain name.
     *
     * @return The FQDN.
     */
    @Override
    public String getProxyServerFQDN() {
        // These getters return live widget text, not the saved fields, so the adapter sees
        // unapplied edits.
        return _textboxProxyServer.getText();
    }

    /**
     * Retrieves authorization name.
     *
     * @return The authorization name.
     */
    @Override
    public String getAuthorizationName() {
        return _textboxAuthName.getText();
    }

    /**
     * Retrieves display name.
     *
     * @return The display name.
     */
    @Override
    public String getDisplayName() {
        return _textboxDisplayName.getText();
    }

    @Override
    public String getCommunityId() {
        // Read from storage, not from a widget; setRegisterButtonEnabled uses the same source.
        return PreferenceStorage.getInstance().getCommunityId();
    }

    @Override
    public char[] getAuthPassword() {
        // Returns a new char array that the caller receives and should clear.
        return _textboxPassword.getTextChars();
    }

    /**
     * Checks if to show Unregister Confirm Dialog or not based on the user-preference.
     * @return True if the dialog should be hidden.
     */
    private boolean hideUnregisterDialog() {
        final String prefKey = ConfirmUnregisterDialog.prefKey;
        final IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
        // An absent key means the dialog is shown.
        if (prefStore.contains(prefKey)) {
            return prefStore.getBoolean(prefKey);
        }
        return false;
    }

    /**
     * When failed to register, make Register button available
     * and indicate the failure message.
     */
    private void handleRegistrationFailure() {
        // always use UI thread
    	DisplayLoop.getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                // Restores the not-registered state and re-enables Register, leaving the address
                // field as it was.
                _textRegistrationStatus.setText(Messages.notRegistered);
                _buttonRegister.setEnabled(true);
                _buttonRegister.setText(Messages.register);
            }
        });
    }

    /**
     * Dialog to confirm UnRegister
     */
    static class ConfirmUnregisterDialog {

        /**
         * Private, but still reachable from the enclosing page, which is the only place it is
         * created.
         */
        private ConfirmUnregisterDialog() {}

        /**
         * Written by show after every dialog and read by hideUnregisterDialog on the next
         * unregister.
         */
        public static final String prefKey =  ConfirmUnregisterDialog.class.getName() + ".hide";
        /**
         * Set inside the syncExec runnable; since syncExec blocks, it is final by the time show
         * returns.
         */
        boolean _returnStatus;

        public boolean getReturnStatus() {
            return _returnStatus;
        }

        public void show() {
            // always use UI thread
        	DisplayLoop.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    // Blocks until the dialog closes. The toggle starts unchecked, and with null
                    // store and key the toggle state is saved manually below.
                    final MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            Messages.dialogUnregisterTitle,
                            Messages.dialogUnregisterMessage,
                            Messages.doNotShowAgain,
                            false,
                            null,
                            null);
                    // Any close other than Yes, including dismissing the dialog, counts as a
                    // refusal.
                    if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                        _returnStatus = true;
                    } else {
                        _returnStatus = false;
                    }
                    //store do not show again settings
                    final IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
                    // The toggle is saved whatever the answer, so later unregisters skip the
                    // dialog once it has been checked.
                    prefStore.setValue(prefKey, dialog.getToggleState());
                }
            });
        }
    }

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceDataSource#getProxyServerFQDNs()
	 */
	@Override
	public List<String> getProxyServerFQDNs() {
		// Returns null, so callers get no list of proxy servers from this page.
		return null;
	}
	
	@Override
	public String getDomain() {
		// Gives the domain as currently typed, while getDomainHost gives the last saved domain.
		return _textboxDomainAddress.getText();
	}

	public String getDomainHost() {
		return _prefStorage.getDomain();
	}
	
	public String getSIP(){
		// Gives the last saved proxy server, not the text now in the proxy field.
		return _prefStorage.getProxyServerFQDN();
	}

	@Override
	public boolean isOutband() {
		// Reads the saved flag rather than the checkbox and overwrites the working field with it,
		// so an unapplied checkbox change is not reported.
		_useOutbandProxy =_prefStorage.is_isOutBandProxy();
		return _useOutbandProxy;
	}


}
