package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.CallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.TelephonyConnectionSettingsPreferencePage.LifeCycleState;

import java.util.Random;

/**
 * Helper object class for maintaining uncommitted versions of conferencing
 * providers (label and settings) between apply and ok buttons
 * NB - this object maps a service id to its CallInInfo and Conference Settings because the
 * API combines these attributes into one object
 */
class ConfServiceDescriptor {

	/**
	 * Fields are package-visible and read directly by the preference page.
	 */
	String label;
	String id;
	String serviceProviderUniqueId; // unique id of the service provider, null for manual dial services
	String callInInfoText = ""; //$NON-NLS-1$
	CallInInfo callInInfo;
	ConferenceSettings cs = null;
	boolean dirty = false;
	/**
	 * Goes from NEW to NEW_REMOVED, or from ACTIVE to REMOVED, through remove().
	 */
	LifeCycleState lcs = LifeCycleState.NEW;
	Random _random = new Random();

	/**
	 * A new manual dial entry: no id or settings, and marked dirty so it gets saved.
	 */
	ConfServiceDescriptor() {
		label = uniqueManualDialLabel();
		callInInfo = null;
		callInInfoText = ""; //$NON-NLS-1$
		dirty = true;
	}

	ConfServiceDescriptor(ServiceProvider serviceProvider) {
		this(serviceProvider, LifeCycleState.ACTIVE);
	}

	ConfServiceDescriptor(MeetingCallInInfo meetingCallInInfo) {
		this(meetingCallInInfo, LifeCycleState.ACTIVE);
	}

	// For externally created and 3rd party service providers
	ConfServiceDescriptor(ServiceProvider serviceProvider,
			LifeCycleState initialLifeCycleState) {
		// Call-in text is taken from these settings by initValues at the end of this constructor.
		this.cs = serviceProvider.getConferenceSettings();
		this.id = serviceProvider.getId();
		this.serviceProviderUniqueId = serviceProvider.getUniqueId();
		this.label = serviceProvider.getDisplayName();
		if (label == null || label.length() == 0) {
			// For conferencing providers
			if (serviceProvider.isSametimeAudioVideoProvider()) {
				label = Messages.sametime_av_conferencing_label;
			} else {
				label = Messages.external_av_conferencing_label;
			}
		}
		this.lcs = initialLifeCycleState;
		
		// Also clears dirty, since the loaded values count as the committed state.
		initValues();
	}

	// For a specific meeting type call in info which is a manual dial service
	ConfServiceDescriptor(MeetingCallInInfo meetingCallInInfo,
			LifeCycleState initialLifeCycleState) {
		this.id = meetingCallInInfo.getId();
		this.label = meetingCallInInfo.getTitle();
		this.lcs = initialLifeCycleState;
		dirty = false;
		this.callInInfo = meetingCallInInfo;
		this.callInInfoText = meetingCallInInfo.getText();
	}

	void initValues() {
		if (cs != null) {
			callInInfo = cs.getCallInInfo(); //not null
			callInInfoText = cs.getCallInInfo().getText();
			//if the call in text is empty, try to get the default call in info from the preference
			if (callInInfoText==null || callInInfoText.trim().length()==0){
				// Keyed by the provider id, so an empty call-in text shows that provider's stored
				// default.
				callInInfoText = Preferences.getCallInInfo(id);
			}
			dirty = false;
		}
	}

	/**
	 * A removed NEW entry was never stored, so there is nothing to commit and it is not dirty.
	 * Calling it again in any other state changes nothing.
	 */
	void remove() {
		if (lcs == LifeCycleState.ACTIVE) {
			lcs = LifeCycleState.REMOVED;
			dirty = true;
		} else if (lcs == LifeCycleState.NEW) {
			lcs = LifeCycleState.NEW_REMOVED;
			dirty = false;
		}
	}

	void setLabel(String newLabel) {
		// Throws NullPointerException on a null label; an equal label leaves dirty as it is.
		if (!newLabel.equals(label)) {
			dirty = true;
			this.label = newLabel;
		}
	}

	void setCallInInfo(String newCallInInfoText) {
		if (!newCallInInfoText.equals(callInInfoText)) {
			dirty = true;
			this.callInInfoText = newCallInInfoText;
		}
	}

	void setCallInInfo(CallInInfo newCallInInfo) {
		// Only the text decides whether it changed; an object with the same text is not stored.
		if (!newCallInInfo.getText().equals(callInInfoText)) {
			dirty = true;
			this.callInInfoText = newCallInInfo.getText();
			this.callInInfo = newCallInInfo;
		}
	}

	private String uniqueManualDialLabel() {
		String manual_label = Messages.manual_dial_default_label;
		manual_label += getRandom();
		return manual_label;
	}

	private String getRandom() {
		// Generate a random string based on the generated integer
		int int_random = _random.nextInt();
		// Math.abs(Integer.MIN_VALUE) stays negative, so that one value is swapped for MAX_VALUE
		// to keep the suffix free of a minus sign.
		if (int_random == Integer.MIN_VALUE) {
			// Integer.MAX_VALUE -> 2147483647
			return String.valueOf(Integer.MAX_VALUE);
		} else {
			return String.valueOf(Math.abs(int_random));
		}
	}

	public boolean isExternalProvider() {
		if (serviceProviderUniqueId != null
				&& !ServiceProviderUtil.isInternalConferencingProvider(id)) {
			return true;
		}
		return false;
	}

	public boolean isManualConfService() {
		// This condition detects if we are still making up the manual conference service
		try {
			// A descriptor made by the no-argument constructor is still unsaved: NEW, with no id
			// and no call-in info.
			if (lcs == LifeCycleState.NEW && callInInfo == null && id == null) {
				return true;
			}
			// This condition detects if we are editting an existing manual conference service
			else {
				if (id != null)
				{
					// This local shadows the callInInfo field; only whether the lookup finds an
					// entry matters.
					MeetingCallInInfo callInInfo = ProviderFactory.getInstance()
					.getMeetingConferenceSettingsManager().getCallInInfoById(id);
					if (callInInfo != null)
					return true;
				}
				return false;
			}
		} catch (TelephonyServiceException e) {
			return false;
		}
	}

	public boolean isInternalProvider() {
		// Needs a provider unique id, so manual dial entries are never internal or external
		// providers.
		if (serviceProviderUniqueId != null
				&& ServiceProviderUtil.isInternalConferencingProvider(id)) {
			return true;
		}
		return false;
	}
}
