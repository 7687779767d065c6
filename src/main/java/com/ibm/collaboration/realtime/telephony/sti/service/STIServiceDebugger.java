package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.STIServiceListener;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.participant.ParticipantImpl;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;

import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The STIServiceDebugger class queries device information and telephony rules
 * from the phone switch, enables client and server side debugging for telephony
 * Service Manager events and performs testing actions through the sti service.
 */
public class STIServiceDebugger {
	private static final Logger _logger =
			Logger.getLogger(STIServiceDebugger.class.getPackage().getName());

	private STICallServiceProvider _provider;
	private STIService _service;

	private Device[] _devices = new Device[0];
	private NamedDeviceList[] _namedDeviceLists = new NamedDeviceList[0];
	private String _unifiedNumber;

	private boolean _clientDebugging;

	public STIServiceDebugger() {
		this(true);
	}

	public STIServiceDebugger(STIService service) {
		_service = service;
		_clientDebugging = true;
	}

	public STIServiceDebugger(boolean clientDebugging) {
		_clientDebugging = clientDebugging;
	}

	public void setDevices(Device[] devices) {
	    _devices = devices;
	}

	public void setNamedDeviceLists(NamedDeviceList[] lists) {
	    _namedDeviceLists = lists;
	}

	public void setUnifiedNumber(String unifiedNumber) {
	    _unifiedNumber = unifiedNumber;
	}

	private STIService getService() {
		if (_service != null) {
			return _service;
		}

		// The provider is looked up only while no service is cached, so a service passed to the
		// constructor leaves _provider null and the getters below fall back to the values set
		// through setDevices, setNamedDeviceLists and setUnifiedNumber.
		_provider = STICallServiceProvider.getInstance();
		if (_provider == null) {
			return null;
		}
		// If getStiService throws, the exception is logged and _service stays null, so the next
		// call tries the lookup again.
		try {
			_service = _provider.getStiService();
			// The debugging flag from the constructor is applied only to a service obtained here,
			// not to one passed in directly.
			_service.setClientDebugging(_clientDebugging);
		} catch (TelephonyServiceException tse) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, tse.getMessage(), tse);
			}
		}

		return _service;
	}

	/**
	 * Returns true if the STI service is available.
	 */
	public boolean hasService() {
		if (getService() != null) return true;
		return false;
	}

	/**
	 * Enables telephony Service Manager client side messages.
	 */
	public void setClientDebugging(boolean clientDebugging) {
		// This goes through getService, so a service is looked up if none was passed in or
		// resolved by an earlier call.
		getService().setClientDebugging(clientDebugging);
	}

	/**
	 * Initiates a call from the specified device to the specified target.
	 * @param address The address of the originating device.
	 * @param targetAddress The address of the call target.
	 */
	public void placeCall(String address, String targetAddress) {
		// A null origin makes this a no-op; a null target selects the single-argument startCall.
		if (address == null) return;
		if (targetAddress == null) {
			getService().startCall(address);
		} else {
			getService().startCall(address, targetAddress);
		}
	}

	/**
	 * Terminates an established call.
	 * @param callId The unique identifier of the call.
	 */
	public void dropCall(String callId) {
		getService().dropCall(callId);
	}

	/**
	 * Asks the service to log the user session.
	 */
	public void logUserSession() {
		getService().logUserSession();
	}

	/**
	 * Queries rule set names from the switch.
	 */
	public void queryRuleSetNames() {
		getService().getRuleSetNames();
	}

	/**
	 * Queries telephony rules from the switch.
	 * @param ruleSetName The name of the rule set.
	 */
	public void queryRules(String ruleSetName) {
		getService().getRules(ruleSetName);
	}

	/**
	 * Asks the service to clear the telephony rules.
	 */
	public void clearRules() {
		getService().clearRules();
	}

	/**
	 * Queries the switch for device information.
	 */
	public void queryDevices() {
		getService().getDeviceList();
	}

	/**
	 * Gets STI device information.
	 */
	public Device[] getDevices() {
		// Once a provider has been resolved, the live device manager is the source and values
		// given to setDevices are ignored.
		if (_provider != null) {
			return _provider.getSTIDeviceManager().getDevices();
		}
		return _devices;
	}

	/**
	 * Sets STI device information.
	 * @param devices The sti devices and their statuses.
	 */
	public void setDeviceList(Device[] devices) {
		getService().setDeviceList(devices);
	}

	/**
	 * Queries the switch for named device list information.
	 */
	public void queryNamedDeviceLists() {
		getService().getNamedDeviceLists();
	}

	/**
	 * Gets STI named device information.
	 */
	public NamedDeviceList[] getNamedDeviceLists() {
		// As with getDevices, the provider's list takes precedence over the value given to
		// setNamedDeviceLists.
		if (_provider != null) {
			return _provider.getSTIDeviceManager().getNamedDeviceLists();
		}
		return _namedDeviceLists;
	}

	/**
	 * Asks the service to reset its communication.
	 */
	public void resetComm() {
		getService().resetComm();
	}

	/**
	 * Requests STI to forcibly release all calls.
	 */
	public void dropAllCalls() {
		getService().dropAllCalls();
	}

	/**
	 * Does nothing.
	 */
	public void resetRules() {
	}

	/**
	 * Does nothing.
	 */
	public void resetDevices() {
	}

	/**
	 * Activates telephony rules.
	 */
	public void activateRules() {
		getService().activateRules();
	}

	/**
	 * Deactivates telephony rules.
	 */
	public void deactivateRules() {
		getService().deactivateRules();
	}

	/**
	 * Queries calls from the switch.
	 */
	public void getCalls() {
		getService().getCalls();
	}

	/**
	 * Queries the number the phone rings on from the switch.
	 */
	public void getPreferredTarget() {
		getService().getPreferredTarget();
	}

	public String getUnifiedNumber() {
		// The provider's user manager takes precedence over the value given to setUnifiedNumber.
		if (_provider != null) {
			return _provider.getSUTUserManager().getUnifiedNumber();
		}
		return _unifiedNumber;
	}

	/**
	 * Initiates a PBX conference.
	 * @param callID a unique call identifier
	 * @param participantAddress
	 * @param participantDisplayName
	 */
	public void pbxConference(String callID, String participantAddress, String participantDisplayName) {
		// The conference is requested only for a call known to CallHandler; an unknown call ID is
		// ignored.
		if (CallHandler.getCall(callID) != null) {
			Participant participant = new ParticipantImpl(participantAddress,
					participantDisplayName, false, true);
			getService().pbxConference(callID, participant);
		}
	}

	/**
	 * Single Step Transfer conference; does nothing.
	 * @param hostCallId The call ID of the first host call.
	 * @param hostAddressUri The address of the first host caller.
	 * @param subjectAddressUri The address of the subject user.
	 * @param intrusive If true the dialing for the host creates an audible
	 *      alert to all participants.
	 * @param targets The call targets.
	 */
	public void singleStepConference(String hostCallId, String hostAddressUri,
			String subjectAddressUri, boolean intrusive, List targets) {
	}

	/**
	 * Defines a preferred device where devices are either name labels or are
	 * unified numbers.
	 * @param phoneAddress The name label or unified number of the home phone.
	 * @param deviceNumber The name label or unified number of the graphically
	 * selected device.
	 */
	public void setPreferredTarget(String phoneAddress, String deviceNumber) {
		getService().setPreferredTarget(phoneAddress, deviceNumber);
	}

	/**
	 * Initiates a conference.
	 * @param hostAddress
	 * @param hostDisplayName
	 * @param participantData
	 */
	public void startConference(String hostAddress, String hostDisplayName,
			Object[] participantData) {
		Participant host =
				new ParticipantImpl(hostAddress, hostDisplayName, false, true);
		Participant[] participants = createParticipants(participantData);

		getService().startConferenceCall(host, participants);
	}

	/**
	 * Pre-creates a conference.
	 * @param hostAddress
	 * @param hostDisplayName
	 */
	public void createConference(String hostAddress, String hostDisplayName) {
		Participant host =
				new ParticipantImpl(hostAddress, hostDisplayName, false, true);

		getService().createConference(host);
	}

	/**
	 * Destroys a conference in the pre-create state.
	 *
	 * @param conferenceId a conference ID
	 */
	public void destroyConference(String conferenceId) {
		getService().destroyConference(conferenceId);
	}

	/**
	 * Locks the specified conference.
	 *
	 * @param conferenceId a conference ID
	 */
	public void lockConference(String conferenceId) {
		getService().lockConference(conferenceId);
	}

	/**
	 * Unlocks the specified conference.
	 *
	 * @param conferenceId a conference ID
	 */
	public void unlockConference(String conferenceId) {
		getService().unlockConference(conferenceId);
	}

	/**
	 * Mutes all participants in the specified conference.
	 *
	 * @param conferenceId a conference ID
	 */
	public void muteConference(String conferenceId) {
		getService().muteConferenceCall(conferenceId);
	}

	/**
	 * Unmutes all participants in the specified conference.
	 *
	 * @param conferenceId a conference ID
	 */
	public void unmuteConference(String conferenceId) {
		getService().unmuteConferenceCall(conferenceId);
	}

	/**
	 * Dial a user into the specified conference.
	 *
	 * @param conferenceId a conference ID
	 * @param targetAddressUri an address URI
	 * @param displayName a display name
	 * @param selfInviting should be true when the user is dialing into the conference themselves,
	 * false when dialing out another user.
	 */
	public void dialUser(String conferenceId, String targetAddressUri, String displayName,
			boolean selfInviting) {
		// Each per-user conference action wraps a single participant in a one-element array,
		// because the service methods take participant arrays.
		Participant[] participants = new Participant[1];
		Participant participant =
				new ParticipantImpl(targetAddressUri, displayName, selfInviting, false);
		participants[0] = participant;
		getService().dialConferenceUsers(conferenceId, participants);
	}

	/**
	 * Hangs participants up from a conference call.
	 * @param conferenceId
	 * @param targetAddressUri
	 * @param displayName
	 */
	public void hangupUser(String conferenceId, String targetAddressUri, String displayName,
			boolean selfInviting) {
		Participant[] participants = new Participant[1];
		Participant participant =
				new ParticipantImpl(targetAddressUri, displayName, selfInviting, false);
		participants[0] = participant;
		getService().hangupConferenceUsers(conferenceId, participants);
	}

	/**
	 * Mutes participants of a conference call.
	 * @param conferenceId
	 * @param targetAddressUri
	 * @param displayName
	 */
	public void muteUser(String conferenceId, String targetAddressUri, String displayName,
			boolean selfInviting) {
		Participant[] participants = new Participant[1];
		Participant participant =
				new ParticipantImpl(targetAddressUri, displayName, selfInviting, false);
		participants[0] = participant;
		getService().muteConferenceUsers(conferenceId, participants);
	}

	/**
	 * Unmutes participants of a conference call.
	 * @param conferenceId
	 * @param targetAddressUri
	 * @param displayName
	 */
	public void unmuteUser(String conferenceId, String targetAddressUri, String displayName,
			boolean selfInviting) {
		Participant[] participants = new Participant[1];
		Participant participant =
				new ParticipantImpl(targetAddressUri, displayName, selfInviting, false);
		participants[0] = participant;
		getService().unmuteConferenceUsers(conferenceId, participants);
	}

	/**
	 * Clears the join conference state.
	 */
	public void clearJoinConference() {
		getService().clearJoinConference();
	}

	/**
	 * Gets the conferences information.
	 */
	public void getConferences() {
	    getService().getConferences();
	}

	/**
	 * Registers a client side listener for STI service events.
	 */
	public void addSTIServiceListener(STIServiceListener listener) {
		// Listener registration is skipped when no service can be obtained, instead of failing.
		if (getService() != null) {
			getService().addServiceListener(listener);
		}
	}

	/**
	 * Unregisters a client side listener for STI service events.
	 */
	public void removeSTIServiceListener(STIServiceListener listener) {
		if (getService() != null) {
			getService().removeServiceListener(listener);
		}
	}

	public Enumeration getCallIds() {
		// This goes to the provider singleton directly, not through getService, so it works only
		// when STICallServiceProvider.getInstance returns an instance.
		STICallServiceProvider provider = STICallServiceProvider.getInstance();
		SUTCallManager callManager = provider.getSUTCallManager();
		return callManager.getCallIds();
	}

	protected String getDetails(STIEvent event) {
		return event.toString();
	}

	/**
	 * Each element must be an Object[] of at least three entries: address URI (String), display
	 * name (String) and an added flag (Boolean). Any other shape throws ClassCastException or
	 * ArrayIndexOutOfBoundsException.
	 */
	private Participant[] createParticipants(Object[] participantData) {
		Participant[] participants = new Participant[participantData.length];
		for (int i = 0; i < participantData.length; i++) {
			String addressUri = (String)((Object[])participantData[i])[0];
			String displayName = (String)((Object[])participantData[i])[1];
			boolean added = ((Boolean)((Object[])participantData[i])[2]).booleanValue();
			Participant participant = new ParticipantImpl(addressUri, displayName, added);
			participants[i] = participant;
		}
		return participants;
	}
}
