package com.ibm.collaboration.realtime.telephony.sipphone.service;

import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.sipphone.event.FPCCMessageEventDispatcher;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.FirstPartySIPPreferenceUtil;
import com.ibm.collaboration.realtime.telephony.sipphone.preferences.PreferenceStorage;
import com.ibm.collaboration.realtime.telephony.sipphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

/**
 * Implement the IStartup extension
 */
public class FPCCStartup implements IStartup {
	private final static Logger LOGGER = Logger.getLogger(FPCCStartup.class.getName());
	private static final String EARLY_STARTUP = "earlyStart";
	private static boolean earlyStartup = Platform.getPreferencesService().getBoolean(
			"com.ibm.collaboration.realtime.telephony.sipphone", EARLY_STARTUP, false, null);
	
	/**
	 * Tell SIPServiceProvider whether early startup is enabled.
	 * 
	 * @return true if the early start preference was set to true
	 */
	public static boolean isEarlyStartupEnabled () 
	{
		return earlyStartup;
	}

	/*
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		
		// When FPCC is disabled, the preference page stays visible only if early start is on and
		// SUT and FPCC are not both enabled; otherwise the method falls through and does nothing
		// more.
		if (!FPCCServiceUtil.isFirstPartySipEnabled()) {
			// FPCC is disabled: hide the SIP preference page unless early start is on
			// and the SUT and FPCC compositions are not both enabled.
			if(!earlyStartup || (CommunityAdapter.isSUTEnabled() && CommunityAdapter.isFPCCEnabled())) { 
				FirstPartySIPPreferenceUtil.filterPreferencePage();	
				return;
			}
		} else {
			// Without early start the page is hidden and no services are loaded or registered
			// here.
			if(!earlyStartup) {
				FirstPartySIPPreferenceUtil.filterPreferencePage();
				return;
			} else {
				LOGGER.log(Level.INFO, LogMessages.earlyStart);
				// Services must be loaded before the enabled event is dispatched and before
				// registration, which looks up the provider among the loaded services.
				loadServices();
				
		    	new FPCCMessageEventDispatcher().dispatchFpccEnabledEvent();
				
		        attemptRegister();
			}
		}
	}

	private static void loadServices() {
		EndpointManagerInternal.initialize ();
		TelephonyUtil.loadTelephonyServices();
	}

	/**
	 * Attempt to register with the stored preference settings.
	 * @return true iff the registration config was valid and registration was attempted
	 */
	private static boolean attemptRegister() {
		PreferenceStorage preferenceDataSource = PreferenceStorage.getInstance();
		// Settings are loaded only once; later calls reuse what is already in storage.
		if (preferenceDataSource.isSettingsLoaded() == false) {
			preferenceDataSource.loadSettings();
		}
		if (!FPCCServiceUtil.isValidRegistrationConfig(preferenceDataSource)) {
			return false;
		}
		try {
			new FirstPartySIPCallServiceAdapter(preferenceDataSource).preLoginRegister();
		} catch (ServiceUnavailableException e) {
			LOGGER.log(Level.SEVERE, e.getMessage ());
		}
		return true;
	}
}
