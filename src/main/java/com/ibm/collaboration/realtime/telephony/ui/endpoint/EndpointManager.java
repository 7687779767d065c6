package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Node;

public class EndpointManager extends EndpointManagerInternal {
	private static enum LoadSettingsStatus {
		IDLE, SCHEDULED, RUNNING
	}

	private static String _alternateEndpointKey = null;

	private static EndpointConditionFactory _conditionFactory = new EndpointConditionFactory();
	/**
	 * The insertion order of this map is the priority order of the routing conditions. Re-putting
	 * an existing key keeps its original position.
	 */
	private static Map _conditions = Collections
			.synchronizedMap(new LinkedHashMap());
	private static String _lastApplicableConditionKey = null;
	private static LoadSettingsStatus _loadSettingsStatus = LoadSettingsStatus.IDLE;
	private static boolean _loadSettingsRequested = false;
	private final static Object _loadSettingsReadWriteLock = new Object();
	private final static Object _loadSettingsRunLock = new Object();
	private final static Object _loadSettingsStatusLock = new Object();
	private static boolean _preferredEndpointChangedManually = false;
	private static boolean _providerNotifiedForPreferredEndpointChange = false;
	private static String _restoredPreferredEndpointKey = null;
	private static String _savedAlternateEndpointKey = null;
	private static String _savedPreferredEndpointKey = null;
	private static boolean _restoreLastPreferredEndpoint = false;
	private static Job _saveSettingsJob = null;
	private final static Object _saveSettingsLock = new Object();
	private static boolean _settingsLoaded = false;
	private static boolean _validatePreferredEndpoint = false;

	private final static Logger _logger = Logger.getLogger(EndpointManager.class
			.getPackage().getName());
	private static List<EndpointStorageEventListener> _listeners = new ArrayList<EndpointStorageEventListener>();

	private final static int LOAD_SETTINGS_DELAY = 1000;
	private final static int SAVE_SETTINGS_DELAY = 1000;

	private final static String ALTERNATE_ENDPOINT_PROPERTY = "PDMAlternateEndpoint";
	private final static String CONDITIONS_PROPERTY = "EPM_Conditions";
	private final static String ENDPOINTS_PROPERTY = "EPM_Endpoints";
	private final static String IGNORE_PREFERENCES_PROPERTY = "EPM_IgnorePreferences";
	private final static String PREFERRED_ENDPOINT_PROPERTY = "PDMPreferredEndpoint";
	private final static String SETTINGS_DELIM_PROPERTY = "EPM_Delim";
	private static final String SETTINGS_DELIM = "%";

	/**
	 * The private constructor ensures that this class cannot be instantiated.
	 * 
	 */
	private EndpointManager() {

	}

	/**
	 * Adds a call routing condition to the list of conditions. See
	 * EndpointCondition for an explanation of call routing conditions. If a
	 * condition already exists with the key of the specified condition, it
	 * will be overwritten. If the specified condition is null, this method
	 * does nothing.
	 * 
	 * @param condition
	 *            The endpoint condition to be added.
	 */
	public static void addCondition(EndpointCondition condition) {
		if (condition != null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger
						.fine("EndpointManager: Adding the following call routing condition:"
								+ condition.toString());
			}

			// Replacing a condition with the same key keeps that key's place in the priority
			// order.
			_conditions.put(condition.getKey(), condition);
			_settingsModified = true;
		}
	}

	/**
	 * Adds the call routing conditions from the specified list to the list of
	 * conditions. See EndpointCondition for an explanation of call routing
	 * conditions. If the specified list of conditions is null, this method
	 * does nothing. The list of conditions must include only
	 * EndpointCondition objects.
	 * 
	 * @param conditions
	 *            The list of conditions to be added.
	 */
	public static void addConditions(List conditions) {
		if (conditions != null) {
			for (EndpointCondition condition : (List<EndpointCondition>)conditions) {
				addCondition(condition);
			}
		}
	}

	/**
	 * Adds an endpoint to the list of endpoints. If an equal endpoint is
	 * already in the list, or the specified endpoint is null or a computer,
	 * this method does nothing.
	 * 
	 * @param endpoint
	 *            The endpoint descriptor to be added to the list.
	 */
	public static void addEndpoint(EndpointDescriptor endpoint) {

		if (endpoint != null) {

			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, NLS.bind(
						LogMessages.adding_endpoint, endpoint.toString()));
			}

			// The computer is never stored in _endpoints. It is held separately in _proxyComputer,
			// which is why getEndpointCount adds it on its own.
			if (endpoint.isComputer()) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("Ignoring request to add computer endpoint");
				}
			} else if (!endpointAlreadyAdded(endpoint)) {
				_endpoints.put(
						endpoint.getKey(),
						endpoint);
				_settingsModified = true;
			}

		}
	}

	/*
	 * Return true if the endpoint already present on the list. 
	 */
	private static boolean endpointAlreadyAdded(EndpointDescriptor endpoint) {
		if ( _endpoints != null ) {
			if (_endpoints.values() != null) {
				Collection col = _endpoints.values();
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("checking equality for the endpoint:"
									+ endpoint);
				}
				// This uses the descriptors' equals, which differs from isSameEndpoint. Entries
				// with the same key but different content are still replaced by put.
				if (col.contains(endpoint)) {
					return true;
				}
			}
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger
					.fine("endpoint not already added so finally adding endpoint");
		}
		return false;
	}

	/**
	 * Adds the endpoints from the specified endpoint list to the list of
	 * endpoints, skipping those already in the list. If the specified list of
	 * endpoints is null, this method does nothing. The list of endpoints must
	 * include only EndpointDescriptor objects.
	 * 
	 * @param endpoints
	 *            The list of endpoints to be added.
	 */
	public static void addEndpoints(List endpoints) {
		if (endpoints != null) {
			for (EndpointDescriptor endpoint : (List<EndpointDescriptor>)endpoints) {
				addEndpoint(endpoint);
			}
		}
	}

	/**
	 * Removes all call routing conditions from the list. Note that this does not
	 * remove the specified preferred device(s).
	 */
	public static void clearConditions() {
		_conditions.clear();
		_lastApplicableConditionKey = null;
		_settingsModified = true;
	}

	/**
	 * Removes all endpoints from the list.
	 */
	public static void clearEndpoints() {
		_endpoints.clear();
		_settingsModified = true;
	}

	/**
	 * Removes all call routing conditions and endpoints from the list and
	 * clears the preferred and alternate endpoint keys.
	 */
	public static void clearSettings() {
		if (_logger.isLoggable(Level.FINE)) {
			_logger
					.fine("clearing endpoints list");
		}
		_endpoints.clear();
		_conditions.clear();
		_alternateEndpointKey = null;
		_preferredEndpointKey = null;
		_settingsModified = true;
	}

	/**
	 * Creates a user-defined telephone EndpointDescriptor object from the
	 * specified PhoneNumber object. The endpoint is not added to the list.
	 * 
	 * @param phoneNumber
	 *            The PhoneNumber object to be converted to an
	 *            EndpointDescriptor.
	 * @return The EndpointDescriptor object that was created from the specified
	 *         PhoneNumber object, or null if there is no number.
	 */
	public static EndpointDescriptor convertPhoneNumberToEndpoint(
			PhoneNumber phoneNumber) {
		EndpointDescriptor endpoint = null;

		if (phoneNumber != null) {
			String number = phoneNumber.getValue();
			// Blank numbers yield null. A label ending in a colon loses it, so "Home:" becomes
			// "Home".
			if (number != null && number.trim().length() > 0) {
				String label = phoneNumber.getLabel();
				if (label != null && label.trim().endsWith(":")) {
					label = label.substring(0, label.lastIndexOf(":"));
				}
				endpoint = CallFactory.getInstance()
						.createEndpointDescriptor();
				endpoint.setLabel(label);
				endpoint.setDisplayValue(number);
				endpoint.setIsTelephone(true);
				endpoint.setIsUserDefined(true);
				endpoint.setAddressUri(TelephonyCoreUtil
						.convertPhoneNumberToAddressUri(number));
			}
		}

		return endpoint;
	}

	/**
	 * Posts a message event requesting the list of preferred numbers, so that
	 * changes can be reflected in the UI.
	 */
	private static void firePreferredNumberListRequestEvent() {
		MessageEvent event = new MessageEvent(
				MessageEventConstants.ImVoicePreferredNumberListRequest);

		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * Gets the descriptor of the alternate endpoint if one exists, otherwise
	 * returns null.
	 * 
	 * @return The EndpointDescriptor object for the alternate endpoint.
	 */
	public static EndpointDescriptor getAlternateEndpoint() {
		if (_alternateEndpointKey != null) {
			return getEndpoint(_alternateEndpointKey);
		}

		return null;
	}

	/**
	 * Gets the key to the alternate endpoint if one exists, otherwise returns
	 * null.
	 * 
	 * @return The key to the alternate endpoint.
	 */
	public static String getAlternateEndpointKey() {
		return _alternateEndpointKey;
	}

	/**
	 * Gets the endpoint condition stored under the specified key, if one
	 * exists. Otherwise, returns null. Note that this method will never return
	 * a condition unless a key value is specified.
	 * 
	 * @param endpointKey
	 *            The key to be looked up.
	 * @return The endpoint condition, if found, otherwise null.
	 */
	public static EndpointCondition getCondition(String endpointKey) {
		if (endpointKey != null) {
			return (EndpointCondition) _conditions
					.get(endpointKey);
		}

		return null;
	}

	/**
	 * Simple wrapper to the getCondition(java.lang.String) method. It just
	 * wraps the call in a block synchronized with the loading and saving of
	 * settings.
	 * 
	 * @param endpointKey
	 *            The key to be looked up.
	 * @return The endpoint condition, if found, otherwise null.
	 */
	public static EndpointCondition getConditionSynchronized(String endpointKey) {
		synchronized (_loadSettingsReadWriteLock) {
			return getCondition(endpointKey);
		}
	}

	/**
	 * Gets the number of call routing conditions in the list.
	 * 
	 * @return The number of call routing conditions.
	 */
	public static int getConditionCount() {
		return _conditions.size();
	}

	/**
	 * Gets the endpoint condition that is defined for the specified location,
	 * from the set of endpoint conditions, if one exists. Otherwise, returns
	 * null. Note that this method will never return a condition unless a
	 * location is specified.
	 * 
	 * @param locationName
	 *            The name of the location that identifies the endpoint
	 *            condition to be looked up.
	 * @return The endpoint condition, if found, associated with the specified
	 *         location, otherwise null.
	 */
	public static EndpointCondition getConditionForLocation(String locationName) {

		if (locationName != null) {
			for (Object element : getConditions()) {
				EndpointCondition endpointCondition = (EndpointCondition) element;
				if (locationName.equals(endpointCondition.getLocationName())) {
					return endpointCondition;
				}
			}
		}

		return null;

	}

	/**
	 * Gets the list of all call routing conditions from the list.
	 * 
	 * @return The list of call routing conditions.
	 */
	public static List getConditions() {
		// A copy is returned, so callers may iterate it while conditions are added or removed. Its
		// order is the insertion order of the LinkedHashMap, which sets rule priority in
		// updatePreferredEndpoint.
		List conditionList = new Vector();

		conditionList.addAll(_conditions.values());

		return conditionList;
	}

	/**
	 * Gets the call routing conditions that are defined for a location, from
	 * the set of endpoint conditions. Returns an empty list if no matches are
	 * found. Note that this method will never return any condition unless a
	 * location is specified.
	 * 
	 * @param locationName
	 *            The name of the location that identifies the endpoint
	 *            conditions to be looked up.
	 * @return The list of endpoint conditions associated with the specified
	 *         location, empty if none found.
	 */
	public static List getConditionsForLocation(String locationName) {

		Vector conditions = new Vector();

		if (locationName != null) {
			for (EndpointCondition endpointCondition : (List<EndpointCondition>)getConditions()) {

				if (locationName.equals(endpointCondition.getLocationName())) {
					conditions.add(endpointCondition);
				}
			}

			return conditions;
		}

		return conditions;

	}

	/**
	 * Gets the number of endpoints in the list.
	 * 
	 * @return The number of endpoints.
	 */
	public static int getEndpointCount() {
		return getEndpointCount(true);
	}

	/**
	 * Gets the number of endpoints in the list.
	 * 
	 * @param countComputer
	 *            If the value is 'true', the count includes the virtual
	 *            'Computer' device if it is defined.
	 * 
	 * @return The number of endpoints. If 'countComputer' is true, and the
	 *         computer device is defined, the computer is included in the
	 *         count.
	 */
	public static int getEndpointCount(boolean countComputer) {
		int numEndpoints = _endpoints.size();
		// The computer lives in _proxyComputer, not in _endpoints, so it is added here. For
		// example, 3 phones plus a defined computer gives 4, or 3 with countComputer false.
		if (countComputer && _proxyComputer != null) {
			numEndpoints++;
		}

		return numEndpoints;

	}

	/**
	 * Gets the menu text for the specified endpoint as it is to be displayed in
	 * the Device menu. Returns null if the endpoint is null.
	 * 
	 * @param endpoint
	 *            The endpoint descriptor for which the menu text is desired.
	 * @return The menu text value.
	 */
	public static String getEndpointMenuText(EndpointDescriptor endpoint) {

		String text = null;

		if (endpoint != null) {
			String label = endpoint.getLabel();
			if (label != null && label.trim().length() > 0) {
				text = NLS
						.bind(Messages.preferred_device_display_format,
								label, endpoint.getDisplayValue());
			} else {
				text = endpoint.getDisplayValue();
			}
		}

		return text;
	}

	/**
	 * Same as getFirstTelephoneEndpoint(false).
	 * 
	 * @return The EndpointDescriptor object for the first endpoint it
	 *         encounters in the list that supports telephony.
	 */
	public static EndpointDescriptor getFirstTelephoneEndpoint() {
		return EndpointManager.getFirstTelephoneEndpoint(false);
	}

	/**
	 * Gets the preferred telephone endpoint if there is one, otherwise the
	 * Computer if it supports telephony, otherwise the first telephone
	 * endpoint in the list that is not a voicemail device.
	 * 
	 * @param excludeComputers
	 *            If 'true', device is selected from among the list of endpoint
	 *            devices, excluding the 'Computer' virtual device.
	 * 
	 * @return The EndpointDescriptor object for the first endpoint it
	 *         encounters in the list that supports telephony.
	 */
	public static EndpointDescriptor getFirstTelephoneEndpoint(
			boolean excludeComputers) {

		EndpointDescriptor endpoint = null;
		EndpointDescriptor preferredEndpoint = getPreferredTelephoneEndpoint();

		// The order is: the preferred or alternate telephone endpoint; otherwise the computer if
		// it supports telephony and is not excluded; otherwise the first non-voicemail telephone
		// endpoint in map order. The result is null if none qualifies.
		if (preferredEndpoint != null
				&& preferredEndpoint.isTelephone()
				&& (!excludeComputers || !preferredEndpoint
						.isComputer())) {
			endpoint = preferredEndpoint;
		} else if (excludeComputers || _proxyComputer == null
				|| !_proxyComputer.isTelephone()) {

			for (Object element2 : _endpoints.values()) {
				EndpointDescriptor endpoint2 = (EndpointDescriptor) element2;
				if (endpoint2.isTelephone() && !endpoint2.isVoicemailDevice()
						&& (!excludeComputers || !endpoint2.isComputer())) {
					endpoint = endpoint2;
					break;
				}
			}
		} else {
			endpoint = _proxyComputer;
		}

		return endpoint;
	}

	/**
	 * Get a reference to the Computer proxy.
	 * 
	 * @return The computer proxy found in the current list of preferred
	 *         endpoints. Will be null if computer is not yet member of the
	 *         list.
	 */
	public static EndpointDescriptor getComputerEndpoint() {
		return _proxyComputer;
	}

	/**
	 * Gets the EndpointDescriptor object of the first endpoint in the list that
	 * matchs the specified endpoint.
	 * 
	 * @return The EndpointDescriptor object for the first matching endpoint it
	 *         encounters in the list.
	 */
	public static EndpointDescriptor getMatchingEndpoint(
			EndpointDescriptor endpoint) {
		if (endpoint != null) {
			for (Iterator i = _endpoints.values()
					.iterator(); i.hasNext();) {
				EndpointDescriptor tmpEndpoint = (EndpointDescriptor) i
						.next();
				if (isSameEndpoint(endpoint, tmpEndpoint)) {
					return tmpEndpoint;
				}
			}
		}

		return null;
	}

	/**
	 * Gets the preferred endpoint for the specified location. Note that this
	 * method will never return an endpoint unless a location is specified.
	 * 
	 * @param locationName
	 *            The location used as the basis for finding the preferred
	 *            endpoint.
	 * @return The preferred endpoint for the specified location.
	 */
	public static EndpointDescriptor getPreferredEndpointForLocation(
			String locationName) {
		EndpointCondition condition = getConditionForLocation(locationName);

		if (condition != null) {
			return getEndpoint(condition
					.getPreferredEndpointKey());
		}

		return null;
	}

	/**
	 * Gets the key to the preferred endpoint if one exists, otherwise returns
	 * null.
	 * 
	 * @return The key to the preferred endpoint.
	 */
	public static String getPreferredEndpointKey() {
		return _preferredEndpointKey;
	}

	/**
	 * Gets the preferred endpoint if it supports telephony and is not a
	 * voicemail device, otherwise the alternate endpoint if it does.
	 * 
	 * @return The EndpointDescriptor object for the preferred telephony-capable
	 *         endpoint, if one exists, otherwise null.
	 */
	public static EndpointDescriptor getPreferredTelephoneEndpoint() {
		EndpointDescriptor endpoint = null;

		// See if the preferred endpoint supports telephony.

		EndpointDescriptor preferredEndpoint = EndpointManager
				.getPreferredEndpoint();

		// Voicemail devices are never returned as preferred. The alternate is tried only when the
		// preferred endpoint is missing, non-telephone or voicemail.
		if (preferredEndpoint != null && preferredEndpoint.isTelephone()
				&& !preferredEndpoint.isVoicemailDevice()) {
			endpoint = preferredEndpoint;
		} else {
			// See if the alternate endpoint supports telephony.

			preferredEndpoint = EndpointManager.getAlternateEndpoint();

			if (preferredEndpoint != null && preferredEndpoint.isTelephone()
					&& !preferredEndpoint.isVoicemailDevice()) {
				endpoint = preferredEndpoint;
			}
		}

		return endpoint;
	}

	/**
	 * Gets the EndpointDescriptor object for the voicemail endpoint from the
	 * list.
	 * 
	 * @return The EndpointDescriptor object for the voicemail endpoint, if one
	 *         exists, otherwise null. Prefers not to return a user-defined
	 *         voicemail endpoint.
	 */
	public static EndpointDescriptor getVoicemailEndpoint() {
		EndpointDescriptor fallback = null;

		for (EndpointDescriptor endpoint : (Collection<EndpointDescriptor>) (Collection) _endpoints.values()) {
			if (endpoint.isVoicemailDevice()) {
				// A non-user-defined voicemail endpoint wins at once. Otherwise the first
				// user-defined one found is returned.
				if (!endpoint.isUserDefined()) {
					return endpoint;
				}

				if (fallback == null) {
					fallback = endpoint;
				}
			}
		}

		return fallback;
	}

	/**
	 * Logout clears everything and marks settings unloaded, so the next login rereads storage and
	 * re-applies conditions from scratch.
	 */
	public static void handleCommunityLogout() {
		clearSettings();
		_lastApplicableConditionKey = null;
		_restoredPreferredEndpointKey = null;

		_settingsLoaded = false;
		TelephonyUtil.updatePreferredDeviceControl();
	}

	/**
	 * Handle a change in computer availability state. Either set the default
	 * device to the computer when available, or to another device when
	 * unavailable.
	 * 
	 * @param isComputerAvailable
	 */
	public static void handleComputerAvailabilityChanged(
			boolean isComputerAvailable) {

		if (_logger.isLoggable(Level.FINE)) {
			_logger
					.fine("handleComputerAvailabilityChanged: Computer availability: "
							+ isComputerAvailable);
		}

		if (isComputerAvailable) {
			// Computer has become available. Unless an applicable condition
			// decides otherwise, update preferred endpoint to be the computer
			// (but only if we haven't restored a saved preferred endpoint).

			if (_proxyComputer == null || !_proxyComputer.isAvailable()) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("Proxy computer is null or unavailable, not updating preferred device");
				}

				return;
			}

			// If we are already using the computer as the preferred device,
			// we don't need to do anything.

			EndpointDescriptor preferredEndpoint = getPreferredEndpoint();
			if (_proxyComputer != preferredEndpoint) {
				// Don't update preferred endpoint if there are conditions
				// that define a different device as preferred or if the user
				// changed the preferred device or if we restored a preferred
				// endpoint other than the computer.
				if (!_preferredEndpointChangedManually
						&& (_restoredPreferredEndpointKey == null || EndpointManager
								.isProxyComputerEndpointKey(_restoredPreferredEndpointKey))) {
					// The key is reset so that the call below treats every applicable condition as
					// new. Afterwards, a null key means no condition applied at all.
					_lastApplicableConditionKey = null;
					// The computer becomes preferred only when no applicable condition exists. If
					// a condition applied but picked the same endpoints (returning false), its
					// choice is kept and the computer is not forced.
					if (!updatePreferredEndpoint()
							&& _lastApplicableConditionKey == null) {
						if (_logger.isLoggable(Level.FINE)) {
							_logger
									.fine("Computer now available, setting preferred device to Computer");
						}

						setPreferredEndpoint(
								_proxyComputer.getKey(),
								null);
					}
				}
			}
		}

		// This runs on the unavailable path only. Clearing the computer lets the null check below
		// choose a replacement device.
		if (!isComputerAvailable
				&& EndpointManager.isProxyComputerEndpointKey(getPreferredEndpointKey())) {
			// Computer has become unavailable and it is the preferred device,
			// so clear the preferred endpoint.
			if (_logger.isLoggable(Level.FINE)) {
				_logger
						.fine("Computer no longer available, resetting peferred device to null");
			}

			setPreferredEndpoint(null, null);
		}

		if (getPreferredEndpoint() == null) {
			// If preferred endpoint is null, attempted to determine one.
			if (_logger.isLoggable(Level.FINE)) {
				_logger
						.fine("Preferred device is null, attempting to select a different device");
			}
			validatePreferredEndpoint();
		}

		if (CommunityAdapter.isSUTServiceAvailable()) {
			// Computer availability determines whether softphone is enabled or
			// disabled for use, so we need to notify the SUT Service so that
			// call routing rules get saved to the server.
			if (_logger.isLoggable(Level.FINE)) {
				_logger
						.fine("Saving SUT call routing rules to enable/disable softphone");
			}

			// The provider save is made under the save lock so it does not interleave with
			// doSaveSettings.
			synchronized (_saveSettingsLock) {
				providerSaveEndpoints();
			}
		}
	}

	/**
	 * Delegates the reset of the user's stored endpoint information to
	 * EndpointStorage.
	 */
	public static void handleResetUser() {
		EndpointStorage.handleResetUser();
	}

	/**
	 * Checks whether or not an endpoint condition with the specified key is
	 * already defined, and returns either true or false.
	 * 
	 * @param endpointKey
	 *            The key of the desired condition or null.
	 * @return True if a condition with the specified key exists, otherwise
	 *         false.
	 */
	public static boolean isConditionDefined(String endpointKey) {
		if (endpointKey != null) {
			return _conditions.containsKey(endpointKey);
		}

		return false;
	}

	/**
	 * Checks whether or not an endpoint condition for the specified location is
	 * already defined, and returns either true or false.
	 * 
	 * @param locationName
	 *            The name of the desired location or null.
	 * @return True if the specified location defines an existing endpoint
	 *         condition, otherwise false.
	 */
	public static boolean isConditionDefinedForLocation(String locationName) {

		if (getConditionForLocation(locationName) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether or not an endpoint that exactly matches the specified key
	 * already exists, and returns either true or false.
	 * 
	 * @param endpointKey
	 *            The key for the desired endpoint or null.
	 * @return True if the specified key identifies an existing endpoint,
	 *         otherwise false.
	 */
	public static boolean isEndpointDefined(String endpointKey) {
		if (endpointKey != null) {
			if (isProxyComputerEndpointKey(endpointKey)
					|| _endpoints.containsKey(endpointKey)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether or not an endpoint that exactly matches the specified
	 * endpoint already exists, and returns either true or false.
	 * 
	 * @param endpoint
	 *            The endpoint descriptor for which the existence is to be
	 *            tested.
	 * @return True if the specified endpoint is already defined, otherwise
	 *         false.
	 */
	public static boolean isEndpointDefined(EndpointDescriptor endpoint) {
		if (getMatchingEndpoint(endpoint) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether or not an endpoint with the specified key is used in an
	 * endpoint condition, and returns either true or false.
	 * 
	 * @param endpointKey
	 *            The key for the desired endpoint or null.
	 * @return True if the specified key identifies an endpoint used in an
	 *         existing endpoint condition, otherwise false.
	 */
	public static boolean isEndpointUsedInCondition(String endpointKey) {
		if (endpointKey != null) {
			for (Object element : getConditions()) {
				EndpointCondition endpointCondition = (EndpointCondition) element;
				if (endpointCondition.isEndpointUsed(endpointKey)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks whether or not the two specified endpoints are equal, and returns
	 * either true or false. Two non-null endpoints are considered to have the
	 * same address if their address URIs are the same phone number or their
	 * display values are equal; in addition, their labels, flags and (where
	 * both are set) descriptions must match, and for user-defined endpoints
	 * the no-answer timeout as well.
	 * 
	 * @param endpoint1
	 *            The first endpoint to be compared.
	 * @param endpoint2
	 *            The second endpoint to be compared.
	 * @return True if the specified endpoints are equal, otherwise false.
	 */
	public static boolean isSameEndpoint(EndpointDescriptor endpoint1,
			EndpointDescriptor endpoint2) {
		boolean sameAddress = false;

		if (endpoint1 != null && endpoint2 != null) {
			sameAddress = TelephonyCoreUtil.isSamePhoneNumber(endpoint1.getAddressUri(), endpoint2.getAddressUri());
			// The address matches if the URIs are the same phone number or the display values are
			// equal. Other fields must still match below.
			if ( !sameAddress ) {
				if (endpoint1.getDisplayValue() != null
						&& endpoint2.getDisplayValue() != null) {
					sameAddress = isEqual(
							endpoint1.getDisplayValue(),
							endpoint2.getDisplayValue());
				}
			}
		}

		// A null description on either side matches any description. The no-answer timeout is
		// compared only when the first endpoint is user-defined.
		if (endpoint1 != null
				&& endpoint2 != null
				&& sameAddress
				&& (isEqual(
						endpoint1.getDescription(),
						endpoint2.getDescription())
						|| endpoint1.getDescription() == null || endpoint2
						.getDescription() == null)
				&& isEqual(endpoint1.getLabel(),
						endpoint2.getLabel())
				&& endpoint1.isTelephone() == endpoint2
						.isTelephone()
				&& endpoint1.isUserDefined() == endpoint2
						.isUserDefined()
				&& endpoint1.isVideoDevice() == endpoint2
						.isVideoDevice()
				&& endpoint1.isVoicemailDevice() == endpoint2
						.isVoicemailDevice()
				&& endpoint1.isSametimeAvComputer() == endpoint2
				.isSametimeAvComputer()
				&& (!endpoint1.isUserDefined() || (endpoint1
						.getNoAnswerSeconds() == endpoint2
						.getNoAnswerSeconds()))) {

			return true;
		}

		return false;
	}

	/**
	 * Method to load settings on a background job.
	 */
	public static void loadSettings() {
		// Update state of the loadSettings and determine if a job
		// needs to be scheduled, or an existing job needs to re-run.
		synchronized (_loadSettingsStatusLock) {
			// Load requests are collapsed by state. IDLE schedules one delayed job. RUNNING sets a
			// flag so the running job starts another cycle when it finishes. SCHEDULED is dropped,
			// because the pending job has not read any state yet.
			if (_loadSettingsStatus == LoadSettingsStatus.IDLE) {
				_loadSettingsStatus = LoadSettingsStatus.SCHEDULED;
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.loadSettings: Scheduling job to load settings");
				}

				Job job = new Job("Load Endpoint Settings Job") {
					protected IStatus run(IProgressMonitor monitor) {
						doLoadSettings();
						return Status.OK_STATUS;
					}
				};

				// Schedule the job to run on background thread
				job.schedule(LOAD_SETTINGS_DELAY);

			} else if (_loadSettingsStatus == LoadSettingsStatus.RUNNING) {
				// If the job is already running, flag that there is another
				// job requested so it can be re-run.
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.loadSettings: Job already running, requesting new job");
				}
				_loadSettingsRequested = true;
			} else if (_loadSettingsStatus == LoadSettingsStatus.SCHEDULED) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.loadSettings: Load settings job already scheduled, ignoring");
				}
			} else {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.loadSettings: Unexpected _loadSettingsStatus value");
				}
			}
		}
	}

	/**
	 * 
	 * Method to load settings immediately. It is run by the job scheduled in
	 * loadSettings. Other code should call EndpointManager.loadSettings so
	 * that multiple load requests are serialized.
	 * 
	 */
	private static void doLoadSettings() {
		// The run lock keeps load jobs and requestProviderEndpoints from changing the endpoint
		// lists at the same time.
		synchronized (_loadSettingsRunLock) {
			if (!CommunityUtil.isAnyCommunityLoggedIn()) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.doLoadSettings: Ignoring request to load settings, not logged in");
				}
				// The state is reset to IDLE so that a load requested after login can schedule a
				// new job. A pending rerun flag is not consumed on this path.
				synchronized (_loadSettingsStatusLock) {
					_loadSettingsStatus = LoadSettingsStatus.IDLE;
				}
			} else {
				// Update state
				synchronized (_loadSettingsStatusLock) {
					EndpointManager._loadSettingsStatus = LoadSettingsStatus.RUNNING;
				}

				boolean runJobAgain = false;
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.doLoadSettings running");
				}

				if (!_settingsLoaded) {
					synchronized (_loadSettingsReadWriteLock) {
						// The flag is set before the actual load. Code guarded by _settingsLoaded
						// (saving, validating, removing user-defined endpoints) therefore treats
						// the data as loaded from this point, and the disk load is done at most
						// once until logout or forceLoadSettings.
						_settingsLoaded = true;

						if (_logger.isLoggable(Level.FINE)) {
							_logger
									.fine("EndpointManager.doLoadSettings: Loading settings from disk");
						}

						// The lists are emptied first so that stored settings replace, rather than
						// add to, anything gathered before the load.
						clearSettings();
						if (!EndpointStorage.loadSettings()) {
							// Failed to load from disk, load from preferences
							// unless they've been flagged to be ignored...

							if (getProperty(IGNORE_PREFERENCES_PROPERTY) == null) {
								loadSettingsFromPreferences();
							}
						}
					}
				} else {
					if (_logger.isLoggable(Level.FINE)) {
						_logger
								.fine("EndpointManager.doLoadSettings: No need to load settings from disk, already loaded");
					}
				}

				// Get any new endpoints from Community and create descriptors.

				addEndpoints(providerGetEndpoints());

				// If we've already loaded settings, we need to allow new
				// endpoints to be detected and handle removal of obsolete
				// endpoints detected by the Community provider.

				if (_settingsLoaded) {
					// The provider reports endpoints it no longer knows. They are removed after
					// the new provider endpoints are added, so an endpoint that is both new and
					// obsolete ends up removed.
					for (Object element : providerGetObsoleteEndpoints()) {
						EndpointDescriptor endpoint = (EndpointDescriptor) element;
						removeEndpoint(endpoint.getKey());
					}

					// If no endpoints remain other than the computer proxy, everything is reset,
					// including conditions and the preferred and alternate keys.
					if (getEndpointCount(false) == 0) {
						clearSettings();
					}
				}

				// If this community has disabled support for user-defined
				// preferred numbers, remove any user-defined endpoints.

				if (_settingsLoaded
						&& !CommunityAdapter
								.isAllowPreferredNumberChanges()) {

					removeUserDefinedEndpoints();
				}

				// Try to update the preferred endpoint and if we can't and
				// we have a preferred or alternate number saved, go ahead
				// and restore it.

				updatePreferredEndpoint();
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.doLoadSettings: _preferredEndpointKey = "
									+ _preferredEndpointKey
									+ ", _savedPreferredEndpointKey = "
									+ _savedPreferredEndpointKey);
				}

				// If the restoreLastPreferredEndpoint flag is set, we need to
				// restore the last chosen device

				_logger
						.fine("Found last restore Preferred endpoint flag as "
								+ _restoreLastPreferredEndpoint);

				// The saved pair is restored when the preference asks for it, or when no condition
				// chose a preferred endpoint. The saved keys are dropped only if the restore
				// produced a preferred key; otherwise they stay for a later load.
				if (_restoreLastPreferredEndpoint
						|| (_preferredEndpointKey == null && _savedPreferredEndpointKey != null)) {
					setPreferredEndpoint(_savedPreferredEndpointKey,
							_savedAlternateEndpointKey);
					_restoreLastPreferredEndpoint = false;
					if (_preferredEndpointKey != null) {
						if (_logger.isLoggable(Level.FINE)) {
							_logger
									.fine("EndpointManager.doLoadSettings: Restoring saved preferred endpoint "
											+ (getPreferredEndpoint() != null ? getPreferredEndpoint()
													.getDisplayValue()
													: _savedPreferredEndpointKey));
						}
						// The restored key is remembered so that the computer becoming available
						// later does not override a restored non-computer device.
						_restoredPreferredEndpointKey = _savedPreferredEndpointKey;
						_savedPreferredEndpointKey = null;
						_savedAlternateEndpointKey = null;
						_validatePreferredEndpoint = true;
					}
				} else if (_preferredEndpointKey == null
						&& _savedPreferredEndpointKey == null) {
					// Set the computer as preferred endpoint as nothing else
					// exists.

					EndpointDescriptor preferredEndpoint = getComputerEndpoint();
					// With no endpoint chosen and nothing saved, the computer is used, but only if
					// the community allows voice chat.
					if (preferredEndpoint != null && CommunityAdapter.isAllowVoiceChat()) {
						setPreferredEndpoint(
								preferredEndpoint.getKey(), null);
						_validatePreferredEndpoint = true;
					}
				}

				if (_validatePreferredEndpoint) {
					validatePreferredEndpoint();
				}

				if (_settingsLoaded) {
					// A delay of 0 saves in this thread, while the load still owns the run lock.
					// true pushes the endpoints to the provider when SUT is enabled, even if
					// nothing was modified.
					saveSettings(true, 0);
				}

				// Update the job status and determine if another job needs
				// to be run.
				synchronized (_loadSettingsStatusLock) {
					// The status reset and the read-and-clear of the rerun flag share one lock. A
					// request arriving while the job runs is therefore either seen here or
					// schedules its own job after IDLE.
					_loadSettingsStatus = LoadSettingsStatus.IDLE;

					runJobAgain = _loadSettingsRequested;
					_loadSettingsRequested = false;
				}

				if (runJobAgain) {
					// The rerun goes through loadSettings, so it is scheduled with the usual delay
					// rather than run inline.
					loadSettings();
				}
			}
		}
	}

	/**
	 * Schedules loading of the settings if they are not loaded yet.
	 */
	public static void loadSettingsIfNeeded() {
		if (!_settingsLoaded) {
			EndpointManager.loadSettings();
		}
	}

	/**
	 * Removes the condition from the list that is associated with the
	 * specified key.
	 * 
	 * @param endpointKey
	 *            The key associated with the condition to be removed.
	 * @return True if the condition was removed from the list, otherwise false.
	 */
	public static boolean removeCondition(String endpointKey) {
		boolean removed = false;
		if (endpointKey != null
				&& _conditions.remove(endpointKey) != null) {
			_settingsModified = true;
			removed = true;
		}

		return removed;
	}

	/**
	 * Remove any user-defined endpoints from the list and adjust the
	 * conditions to the remaining endpoints.
	 * 
	 * @return true if any user-defined endpoints removed.
	 */
	public static boolean removeUserDefinedEndpoints() {
		// Before a load, the in-memory list may lack stored user-defined endpoints. Removing and
		// then saving at that point could drop entries that were never loaded.
		if (!_settingsLoaded) {
			// Can only delete UI-defined entries when settings loaded, since
			// settings
			// include any UI-defined entries, we could lose some if attempted
			// before settings are loaded.
			return false;
		}
		boolean userDefinedRemoved = false;
		int nonUserDefined = 0;
		for (Iterator i = getEndpoints().iterator(); i.hasNext();) {
			EndpointDescriptor e = (EndpointDescriptor) i.next();
			String key = e.getKey();
			if (e.isUserDefined()) {
				removeEndpoint(key);
				userDefinedRemoved = true;
			} else {
				nonUserDefined += 1;
			}
		}

		if (userDefinedRemoved) {
			// Update the conditions to be valid
			if (nonUserDefined == 0) {
				// No endpooints, remove conditions
				EndpointManager.clearConditions();
			} else if (nonUserDefined == 1) {
				// Only one endpoint, no rules, just ensure
				// there is one to serve as the preferred number
				EndpointManager.clearConditions();
				EndpointCondition condition = _conditionFactory
						.createDefaultEndpointCondition(((EndpointDescriptor) getEndpoints().get(0))
								.getKey());
				if (condition != null) {
					addCondition(condition);
				}
			} else {
				// With two or more endpoints left, only rules that now reference missing endpoints
				// are changed or removed. The user is warned if any are.
				validateConditions();
			}

			// save the new state of things
			EndpointManager.saveSettings(true);
		}
		return userDefinedRemoved;
	}

	/**
	 * Request the list of endpoints from the community provider.
	 */
	public static void requestProviderEndpoints() {
		// While a load job is pending, the request is skipped, because that job calls
		// providerGetEndpoints itself.
		if (_loadSettingsStatus != LoadSettingsStatus.SCHEDULED) {
			synchronized (_loadSettingsRunLock) {
				List providerEndpoints = providerGetEndpoints();
				// Nothing is saved when the provider returns no endpoints, including when it
				// fails, since failures come back as an empty list.
				if (providerEndpoints.size() > 0) {
					EndpointManager.addEndpoints(providerEndpoints);
					EndpointManager.saveSettings();
				}
			}
		} else {
			if (_logger.isLoggable(Level.FINE)) {
				_logger
						.fine("EndpointManager.requestProviderEndpoints: Ignoring request because loadSettings is scheduled to run");
			}
		}
	}

	/**
	 * Initiates the process of saving endpoints and preferred endpoints.
	 */
	public static void saveSettings() {
		EndpointManager.saveSettings(false, SAVE_SETTINGS_DELAY);
	}

	/**
	 * Initiates the process of saving endpoints and preferred endpoints.
	 * 
	 * @param endpointsChanged
	 *            set this flag to 'true' if endpoints were changed
	 */
	public static void saveSettings(boolean endpointsChanged) {
		EndpointManager
				.saveSettings(endpointsChanged, SAVE_SETTINGS_DELAY);
	}

	/**
	 * Initiates the process of saving endpoints and preferred endpoints.
	 * 
	 * @param endpointsChanged
	 *            set this flag to 'true' if endpoints were changed
	 * @param delay
	 *            the number of milliseconds before the save job runs; 0
	 *            saves immediately
	 */
	public static void saveSettings(boolean endpointsChanged, int delay) {
		synchronized (_saveSettingsLock) {
			// Nothing happens unless local settings changed, or endpoints changed and SUT is
			// enabled so the provider must be told.
			if (_settingsModified
					|| (endpointsChanged && CommunityAdapter.isSUTEnabled())) {
				if (delay == 0) {
					doSaveSettings(endpointsChanged);
				} else {
					// If a save job is already pending, this request's endpointsChanged value is
					// not merged. The pending job keeps the value it captured when created.
					scheduleSaveSettingsJob(delay, endpointsChanged);
				}
			}
		}
	}

	/**
	 * Set the factory used to create conditions. A null factory is ignored.
	 * 
	 * @param conditionFactory
	 */
	public static void setEndpointCondtionFactory(
			EndpointConditionFactory conditionFactory) {
		if (null != conditionFactory) {
			EndpointManager._conditionFactory = conditionFactory;
		}
	}

	/**
	 * Simple wrapper for the more complete version of this method.
	 * 
	 * @param preferredEndpointKey
	 *            The key for the preferred endpoint.
	 * @param alternateEndpointKey
	 *            The key for the alternate endpoint.
	 * @return True if either of the endpoints was set, otherwise false.
	 */
	public static boolean setPreferredEndpoint(String preferredEndpointKey,
			String alternateEndpointKey) {
		return EndpointManager.setPreferredEndpoint(
				preferredEndpointKey, alternateEndpointKey, false);
	}

	/**
	 * Sets the preferred and/or alternate endpoints either to the endpoints
	 * that are referenced by the specified keys or to null if the key is null.
	 * 
	 * @param preferredEndpointKey
	 *            The key for the preferred endpoint.
	 * @param alternateEndpointKey
	 *            The key for the alternate endpoint.
	 * @param manualChange
	 *            Boolean value that identifies whether or not the preferred
	 *            number was changed manually (e.g., by user action rather than
	 *            a call routing condition).
	 * @return True if either of the endpoints was set, otherwise false.
	 */
	public static boolean setPreferredEndpoint(String preferredEndpointKey,
			String alternateEndpointKey, boolean manualChange) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger
					.fine("EndpointManager.setPreferredEndpoint: preferredEndpointKey = "
							+ preferredEndpointKey
							+ ", alternateEndpointKey = "
							+ alternateEndpointKey
							+ ", manualChange = "
							+ manualChange);
		}

		// Determine prior to updating the specified value whether or not
		// we need to notify the client provider at the end of this call.

		boolean providerNeedsNoticeForChanges = ((!manualChange && _preferredEndpointChangedManually) || !_providerNotifiedForPreferredEndpointChange);

		boolean preferredEndpointChanged = false;

		// This must run only after providerNeedsNoticeForChanges has been computed, because that
		// flag reads the previous value of _preferredEndpointChangedManually. Moving the
		// assignment earlier would hide an automatic change that follows a manual one.
		_preferredEndpointChangedManually = manualChange;

		// Check if preferred endpoint is available. If not, use the
		// alternate endpoint instead.

		if (preferredEndpointKey != null) {
			EndpointDescriptor endpoint = getEndpoint(preferredEndpointKey);
			if (endpoint != null && !endpoint.isAvailable()) {

				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.setPreferredEndpoint: Computer endpoint not available, using alternate endpoint");
				}

				// An existing but unavailable preferred endpoint is replaced by the alternate, and
				// the alternate slot is emptied. For example, (computer, desk) with the computer
				// unavailable becomes (desk, null). A key not found by getEndpoint is not swapped
				// here; it is checked against isEndpointDefined below.
				preferredEndpointKey = alternateEndpointKey;
				alternateEndpointKey = null;
			}
		}

		// A null key clears the preferred endpoint only if one is set. A non-null key is accepted
		// only if it names a defined endpoint and differs from the current key. An unknown key is
		// ignored without any error, and the current value stays.
		if (preferredEndpointKey == null && _preferredEndpointKey != null
				|| preferredEndpointKey != null
				&& isEndpointDefined(preferredEndpointKey)
				&& !preferredEndpointKey.equals(_preferredEndpointKey)) {
			_preferredEndpointKey = preferredEndpointKey;
			preferredEndpointChanged = true;
		}

		// Same rule as for the preferred key. After an unavailability swap above, this clears any
		// existing alternate.
		if (alternateEndpointKey == null && _alternateEndpointKey != null
				|| alternateEndpointKey != null
				&& isEndpointDefined(alternateEndpointKey)
				&& !alternateEndpointKey.equals(_alternateEndpointKey)) {
			_alternateEndpointKey = alternateEndpointKey;
			preferredEndpointChanged = true;
		}

		if (preferredEndpointChanged) {
			TelephonyUtil.updatePreferredDeviceControl();
			EndpointManager.firePreferredNumberListRequestEvent();
		}

		// The provider is told even without a local change in two cases: the previous setting was
		// manual and this one is automatic, or no call to the provider has succeeded yet. This
		// keeps the provider's manual-change flag and first-time state in step.
		if (preferredEndpointChanged || providerNeedsNoticeForChanges) {
			providerSetPreferredEndpoint();

			// A manual change of the preferred endpoint is also stored.

			if (preferredEndpointChanged && manualChange) {
				// Only user-made changes are written to EndpointStorage. Changes driven by
				// conditions or availability are applied in memory and sent to the provider only.
				EndpointStorage
						.savePreferredEndpoint(_preferredEndpointKey);
			}
		}

		return preferredEndpointChanged;
	}

	/**
	 * Updates the preferred endpoint and alternate endpoint based on the first
	 * applicable call routing condition. Returns true if the change results in
	 * either the preferred endpoint or the alternate endpoint changing to a
	 * different endpoint, otherwise false.
	 * 
	 * @return boolean result - return status
	 */
	public static boolean updatePreferredEndpoint() {
		return updatePreferredEndpoint(false);
	}

	/**
	 * Updates the preferred endpoint and alternate endpoint based on the first
	 * applicable call routing condition if either forceRefresh is set to true
	 * or the first applicable call routing condition was not the last call
	 * routing condition for which the preferred and alternate endpoints were
	 * set. Returns true if the change results in either the preferred endpoint
	 * or the alternate endpoint changing to a different endpoint, otherwise
	 * false.
	 * 
	 * @param forceRefresh
	 *            A boolean that will cause the preferred endpoint and alternate
	 *            endpoint to be updated regardless of whether or not the
	 *            first applicable call routing condition was the last condition
	 *            for which the preferred endpoint and alternate endpoint were
	 *            updated.
	 * @return boolean result - return status
	 */
	public synchronized static boolean updatePreferredEndpoint(
			boolean forceRefresh) {
		boolean preferredEndpointChanged = false;

		for (EndpointCondition condition : (List<EndpointCondition>)getConditions()) {
			if (condition.isApplicable()) {
				// Only the first applicable condition in map (insertion) order is used; the break
				// below stops the scan even when that condition is skipped. A condition that
				// already applied last time is skipped unless forceRefresh is set, so a manual
				// choice is not overridden on every call.
				if (forceRefresh || !condition.getKey().equals(_lastApplicableConditionKey)) {
					// The key is recorded before the endpoints are applied. Callers such as
					// handleComputerAvailabilityChanged clear this field and read it afterwards to
					// learn whether any condition applied.
					_lastApplicableConditionKey = condition.getKey();

					String preferredEndpointKey = condition
							.getPreferredEndpointKey();
					String alternateEndpointKey = condition
							.getAlternateEndpointKey();

					// Check if preferred endpoint is available. If not, flag,
					// as we need to
					// use the alternate endpoint (if any).

					if (EndpointManager.isProxyComputerEndpointKey(preferredEndpointKey)
							&& !isComputerAvailable()) {
						if (_logger.isLoggable(Level.FINE)) {
							_logger
									.fine("updatePreferredEndpoint: Applicable rule specifies Computer which is unavailable, using alternate device (if any)");
						}

						// A rule that prefers the computer while it is unavailable falls back to
						// its alternate. For example, (computer, mobile) becomes (mobile, null).
						preferredEndpointKey = alternateEndpointKey;
						alternateEndpointKey = null;
					}

					// If both keys are null, the current preferred and alternate endpoints are
					// left unchanged rather than cleared.
					if (preferredEndpointKey != null
							|| alternateEndpointKey != null) {
						preferredEndpointChanged = setPreferredEndpoint(
								preferredEndpointKey,
								alternateEndpointKey);
					}
				}

				break;
			}
		}

		if (preferredEndpointChanged) {
			EndpointManager.firePreferredNumberListRequestEvent();
		}
		// The toolbar status is refreshed on every call, even when nothing changed.
		PreferredDevicesAction.getToolBarInstance().refreshStatus();

		return preferredEndpointChanged;
	}

	/**
	 * Verifies the preferred endpoint. If there is none, the first endpoint
	 * in the list that is not a voicemail device is used. A telephone endpoint
	 * is replaced by the Computer (or null) if the telephony service is not
	 * available, and a non-telephone endpoint is cleared if it is unavailable
	 * or voice chat is not allowed.
	 */
	public static void validatePreferredEndpoint() {
		// The check is deferred, not lost. doLoadSettings runs it once settings are loaded.
		if (!_settingsLoaded) {
			// Can't set preferred endpoint if settings not loaded yet.
			// Defer function to after call to loadSettings.
			_validatePreferredEndpoint = true;
			return;
		}

		_validatePreferredEndpoint = false;
		boolean setEndpoints = false;

		// Make sure preferred endpoint exists, if not, pick one.
		EndpointDescriptor endpoint = getPreferredEndpoint();
		// When the saved preferred key was the computer, no replacement is picked, so the computer
		// can be restored once it becomes available.
		if (endpoint == null && !_endpoints.isEmpty()
				&& !EndpointManager.isProxyComputerEndpointKey(_savedPreferredEndpointKey)) {
			// Preferred endpoint is null, find the first endpoint in the list
			// that is not a voicemail device and use it as the preferred
			// endpoint.

			for (Object element : getEndpoints()) {
				EndpointDescriptor e = (EndpointDescriptor) element;
				if (!e.isVoicemailDevice()) {
					endpoint = e;
					setEndpoints = true;

					if (_logger.isLoggable(Level.FINE)) {
						_logger
								.fine("EndpointManager.validatePreferredEndpoint: Preferred endpoint is null, setting it to "
										+ endpoint.getDisplayValue());
					}
					break;
				}
			}
		}

		// Make sure we disable telephone endpoint if not avaliable.
		if (endpoint != null) {

			// Without telephone service, a telephone endpoint gives way to the computer if voice
			// chat is allowed, and otherwise to no preferred device. The computer may itself be
			// null.
			if (endpoint.isTelephone()) {
				// Disable/Enable endpoint setting if telephony endpoint based on
				// the availability of telephone service.
				if (!CommunityAdapter.isTelephonyServiceAvailable()) {
					// Use the computer as preferred endpoint if voice chat
					// is allowed.

					if (CommunityAdapter.isAllowVoiceChat()) {
						endpoint = getComputerEndpoint();
					} else {
						endpoint = null;
					}

					setEndpoints = true;
				}
			} else {
				// Make sure the current endpoint is still available.
				if (!endpoint.isAvailable() || !CommunityAdapter.isAllowVoiceChat()) {
					// Clear the preferred endpoint.

					endpoint = null;

					setEndpoints = true;
				}

			}
		}

		if (setEndpoints) {
			// The current alternate is passed unchanged. setPreferredEndpoint may still promote it
			// if the new preferred endpoint is unavailable.
			setPreferredEndpoint((endpoint == null ? null : endpoint.getKey()),
					_alternateEndpointKey);
		}
	}

	/**
	 * Creates an endpoint condition from an XML Node object.
	 * 
	 * @param node The XML Node object containing the XML description of the
	 *            endpoint condition to be created.
	 * @return The EndpointCondition object that was created from the specified
	 *         XML Node object.
	 */
	static EndpointCondition createCondtionFromXml(Node node) {
		return _conditionFactory.createEndpointConditionFromXml(node);
	}

	/**
	 * Sets up the last saved preferred and alternate endpoint keys so we can
	 * restore the preferred endpoint, if required.
	 * 
	 * @param preferredEndpointKey
	 * @param alternateEndpointKey
	 */
	static void setSavedPreferredEndpoint(String preferredEndpointKey,
			String alternateEndpointKey) {

		_savedPreferredEndpointKey = preferredEndpointKey;
		_savedAlternateEndpointKey = alternateEndpointKey;
		_restoreLastPreferredEndpoint = TelephonyUIPlugin.getDefault()
				.getPreferenceStore().getBoolean("restoreLastPreferredEndpoint");
		_logger
				.fine("*** Found restoreLastEndpoint flag as "
						+ _restoreLastPreferredEndpoint);
	}
	
	/**
	 * Add Endpoints from the phone numbers of the local person in each
	 * community stored in ContactStorage.
	 */
	private static void addContactStorageEndpoints() {
		Iterator communities = CommunityUtil.getAllCommunities().iterator();
		ContactStorage contactStorage = new ContactStorage();
		while (communities.hasNext()) {
			PersonInternal person = PeopleUtil.getLocalPerson((CommunityInternal)communities.next());
			if (null != person) {
				PhoneNumber[] phoneNumbers = contactStorage.getPhoneNumbers(person);
				
				for (int i=0; i<phoneNumbers.length; i++) {
					EndpointDescriptor numberEndpoint = convertPhoneNumberToEndpoint(phoneNumbers[i]);
					if (numberEndpoint != null) {
						EndpointManager.addEndpoint(numberEndpoint);
					}
				}
			}
		}		
	}

	/**
	 * Using the current factory, this method creates an endpoint condition
	 * from a string.
	 * 
	 * @param string
	 * @return EndpointCondition condition
	 */
	private static EndpointCondition createCondtionFromString(String string) {
		return _conditionFactory
				.createEndpointConditionFromStringTokens(new StringTokenizer(
						string, SETTINGS_DELIM));
	}

	/**
	 * Creates an endpoint descriptor from a string.
	 * 
	 * @param string
	 *            The string containing an endpoint description.
	 * @return The created EndpointDescriptor object.
	 */
	private static EndpointDescriptor createEndpointFromString(String string) {

		EndpointDescriptor endpoint = null;

		// StringTokenizer skips empty fields, so an absent value must be written as the literal
		// "null". An empty field would shift every later field by one.
		StringTokenizer st = new StringTokenizer(string, SETTINGS_DELIM);

		// The format is key, address, description, display value, label, telephone, userDefined,
		// videoDevice, then optional voicemail, optional no-answer seconds and optional computer
		// flag. For example, "k1%tel:+15551234%null%555 1234%Home%true%true%false" gives a
		// telephone endpoint with no description. Fewer than 8 tokens gives null.
		if (st.countTokens() >= 8) {
			// Should be key, address, description, display value, label,
			// telephone, userDefined, videoDevice.

			endpoint = CallFactory.getInstance().createEndpointDescriptor(
					st.nextToken());
			String detail = st.nextToken();

			if (!isNull(detail)) {
				endpoint.setAddressUri(detail);
			}

			detail = st.nextToken();
			if (!isNull(detail)) {
				endpoint.setDescription(detail);
			}

			detail = st.nextToken();
			if (!isNull(detail)) {
				endpoint.setDisplayValue(detail);
			}

			detail = st.nextToken();
			if (!isNull(detail)) {
				endpoint.setLabel(detail);
			}
			// Boolean.valueOf yields false for anything other than "true" (case-insensitive).
			endpoint.setIsTelephone(Boolean.valueOf(st.nextToken())
					.booleanValue());

			endpoint.setIsUserDefined(Boolean.valueOf(st.nextToken())
					.booleanValue());

			endpoint.setIsVideoDevice(Boolean.valueOf(st.nextToken())
					.booleanValue());

			// Use the voicemail flag if specified.

			if (st.hasMoreTokens()) {
				endpoint.setIsVoicemailDevice(Boolean.valueOf(st
						.nextToken()).booleanValue());
			}

			// If there are more tokens (which may not be present in the string)
			// they should be the noAnswer timeout value (if present) and the
			// computer flag.

			if (st.hasMoreTokens()) {
				String value = st.nextToken();
				// The tenth token is read as a boolean computer flag when it is "true" or "false",
				// and otherwise as the no-answer timeout. A non-numeric value there makes
				// Integer.parseInt throw NumberFormatException.
				if (value.equals("false") || value.equals("true")) {
					// No noAnswer timeout value, this is the computer flag.
					endpoint.setIsComputer(Boolean.valueOf(value).booleanValue());
				} else {
					endpoint.setNoAnswerSeconds(Integer.parseInt(value));

					if (st.hasMoreTokens()) {
						endpoint.setIsComputer(Boolean.valueOf(st.nextToken())
								.booleanValue());
					}
				}
			}

		}

		return endpoint;
	}

	/**
	 * Saves the endpoints and conditions. The old preference properties are
	 * cleared, the conditions are validated and the settings are written
	 * through EndpointStorage.
	 * 
	 * @param endpointsChanged
	 *            True if the endpoints list has been changed, otherwise false.
	 *            If true, then the list of endpoints will be sent to the
	 *            provider.
	 */
	private static void doSaveSettings(boolean endpointsChanged) {
		synchronized (_saveSettingsLock) {
			// A save before loading would replace the stored settings with partial data, so the
			// request is dropped. It is not retried later.
			if (!_settingsLoaded) {
				// Saving before the settings are loaded would overwrite the
				// stored settings, so ignore this request.
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.doSaveSettings: Settings not loaded yet, ignoring save request");
				}
			} else if (_settingsModified) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.doSaveSettings: Settings modified, saving");
				}

				// Clear the list delimiter property.

				setProperty(SETTINGS_DELIM_PROPERTY, null);

				// Clear the previous list of possible devices.

				setProperty(ENDPOINTS_PROPERTY, null);

				// Clear the previous list of conditions.

				setProperty(CONDITIONS_PROPERTY, null);

				// Save a property that indicates that the conditions from
				// preferences should be ignored when settings are loaded.

				setProperty(IGNORE_PREFERENCES_PROPERTY, "true");

				// Before saving the settings, ensure that each condition
				// references at least one valid endpoint.

				validateConditions();

				// Only send the endpoints to the provider if they changed.

				if (endpointsChanged) {
					providerSaveEndpoints();
				}

				synchronized (_loadSettingsReadWriteLock) {

					EndpointStorage.saveSettings();

					// The modified flag is cleared only after EndpointStorage.saveSettings has
					// returned.
					_settingsModified = false;

					fireEvent("endpoint");
				}
			} else if (endpointsChanged && CommunityAdapter.isSUTEnabled()) {
				// Even if the settings are already saved, the SUT Service
				// still needs to be updated with the endpoints.

				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.doSaveSettings: Settings not modified, notifying SUT service only");
				}

				providerSaveEndpoints();
			} else {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.doSaveSettings: Settings not modified, nothing to save");
				}
			}

			// The reference is cleared on every run, including ignored or no-op runs, so the next
			// request schedules a new job.
			_saveSettingsJob = null;
		}
	}

	/**
	 * Gets the call manager.
	 * 
	 * @return The call manager.
	 */
	private static CallManagerInternal getCallManager() {
		return TelephonyCallHandler.getCallManager();
	}

	/**
	 * Gets the specified preference value for from the application properties.
	 * 
	 * @param prefKey
	 *            The key of the preference for which result is desired.
	 * @return The value of the specified preference if found and not blank,
	 *         otherwise null.
	 */
	private static String getProperty(String prefKey) {
		String value = null;

		value = TelephonyUIPlugin.getDefault()
				.getProperty(prefKey);

		// Blank values are treated as absent, so callers only test for null.
		if (value == null || value.trim().length() == 0) {
			value = null;
		}

		return value;
	}

	/**
	 * Tests two strings for equality, returning either true or false.
	 * 
	 * @param value1
	 *            The first string to be compared.
	 * @param value2
	 *            The second string to be compared.
	 * @return True if the specified strings are equal or both null, otherwise
	 *         false.
	 */
	private static boolean isEqual(String value1, String value2) {
		boolean equal = false;

		if ((value1 == null && value2 == null)
				|| (value1 != null && value1.equals(value2))) {
			equal = true;
		}

		return equal;
	}

	/**
	 * Tests a string for null, returning either true or false. Note that null
	 * is the String "null" as well as the value null.
	 * 
	 * @param value1
	 *            The string to be compared.
	 * @return True if the specified string is null, otherwise false.
	 */
	private static boolean isNull(String value1) {
		boolean equal = false;

		// The literal string "null" counts as absent, matching how absent fields are written in
		// the settings strings.
		if ((value1 == null) || (value1.equals("null"))) {
			equal = true;
		}

		return equal;
	}

	/**
	 * Loads the PDM endpoints from the preferences.
	 */
	private static void loadSettingsFromPreferences() {
		String delim = EndpointManager.getProperty(SETTINGS_DELIM_PROPERTY);
		// Settings written with a custom delimiter are split with that delimiter; otherwise "%" is
		// used. Each stored list holds property keys, and each key is looked up again for its
		// settings string.
		if (delim == null || delim.trim().length() == 0) {
			delim = SETTINGS_DELIM;
		}

		String prefKeys = getProperty(ENDPOINTS_PROPERTY);

		if (prefKeys != null) {
			// First, get endpoint descriptors - create an endpoint descriptor
			// for each endpoint.

			StringTokenizer st = new StringTokenizer(prefKeys, delim);
			String key;
			String prefString;

			while (st.hasMoreTokens()) {
				key = st.nextToken();
				prefString = getProperty(key);
				if (prefString != null) {
					EndpointDescriptor endpoint = createEndpointFromString(prefString);
					if (endpoint != null) {
						EndpointManager.addEndpoint(endpoint);
					}
				}
			}
		} else {
			// Load endpoints from contact manager only if we can't get them
			// from the preference.

			EndpointManager.addContactStorageEndpoints();
		}

		prefKeys = getProperty(CONDITIONS_PROPERTY);

		if (prefKeys != null) {
			StringTokenizer st = new StringTokenizer(prefKeys, delim);
			String key;
			String prefString;
			EndpointCondition condition;

			while (st.hasMoreTokens()) {
				key = st.nextToken();
				prefString = getProperty(key);
				if (prefString != null) {
					condition = createCondtionFromString(prefString);
					if (condition != null) {
						addCondition(condition);
					}
				}
			}
		}

		_alternateEndpointKey = getProperty(ALTERNATE_ENDPOINT_PROPERTY);
		_preferredEndpointKey = getProperty(PREFERRED_ENDPOINT_PROPERTY);

	}

	/**
	 * Gets the list of endpoints from the community provider.
	 * 
	 * @return The list of endpoints or an empty list if none found.
	 */
	private static List<EndpointDescriptor> providerGetEndpoints() {
		List endpointList = null;

		try {
			endpointList = getCallManager()
					.getEndpoints();
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING,
						LogMessages.endpoint_provider_error, e);
			}
		}

		// A failure or null result from the call manager becomes an empty list, so callers never
		// get null.
		if (endpointList == null) {
			endpointList = new ArrayList(0);
		}

		return endpointList;
	}

	/**
	 * Gets a list of endpoints that are no longer valid.
	 * 
	 * @return The list of endpoints that are no longer valid or an empty list if none found.
	 */
	private static List<EndpointDescriptor> providerGetObsoleteEndpoints() {
		List endpointList = null;

		try {
			endpointList = getCallManager().getObsoleteEndpoints(getEndpoints());
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING,
						LogMessages.endpoint_provider_error, e);
			}
		}

		if (endpointList == null) {
			endpointList = new ArrayList(0);
		}

		return endpointList;
	}

	/**
	 * Saves endpoint descriptors to the provider.
	 */
	private static void providerSaveEndpoints() {

		try {
			getCallManager()
					.saveEndpoints(getEndpoints());
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING,
						LogMessages.endpoint_provider_error, e);
			}
		}
	}

	/**
	 * Sets the preferred and alternate endpoints for the current user.
	 */
	private static void providerSetPreferredEndpoint() {
		try {
			getCallManager()
					.setPreferredEndpoint(
							getPreferredEndpoint(),
							getAlternateEndpoint(),
							_preferredEndpointChangedManually);

			// This is set only after a successful call. Until then, every setPreferredEndpoint
			// call notifies the provider again.
			_providerNotifiedForPreferredEndpointChange = true;
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING,
						LogMessages.endpoint_provider_error, e);
			}
		}
	}

	/**
	 * Schedules a background job to execute soon, if one is not already
	 * scheduled. This prevents calling doSaveSettings every time the settings
	 * are modified.
	 * 
	 * @param delay
	 *            The number of milliseconds to schedule before triggering the
	 *            job execution.
	 * @param endpointsChanged
	 *            Flag that identifies whether the list of endpoints has changed
	 *            and should be saved to the provider.
	 */
	private static void scheduleSaveSettingsJob(int delay,
			final boolean endpointsChanged) {
		synchronized (_saveSettingsLock) {
			// At most one save job is pending at a time. Requests made within SAVE_SETTINGS_DELAY
			// (1000 ms) of the first are absorbed by it.
			if (_saveSettingsJob == null) {
				// Create a new job and schedule it. If one already exist, the
				// scheduling call will be ignored.
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.scheduleSaveSettingsJob: Scheduling job to save settings");
				}

				_saveSettingsJob = new Job("Save Endpoint Settings Job") {
					protected IStatus run(IProgressMonitor monitor) {
						doSaveSettings(endpointsChanged);
						return Status.OK_STATUS;
					}
				};

				// Schedule the job to run on background thread
				_saveSettingsJob.schedule(delay);

			} else {
				if (_logger.isLoggable(Level.FINE)) {
					_logger
							.fine("EndpointManager.scheduleSaveSettingsJob: Save settings job already scheduled");
				}
			}
		}
	}

	/**
	 * Saves the specified settings value to the application properties.
	 * 
	 * @param prefKey
	 *            The key of the preference that is to be changed.
	 * @param value
	 *            The value to be saved for the specified key.
	 */
	private static void setProperty(String prefKey, String value) {
		TelephonyUIPlugin.getDefault().setProperty(prefKey,
				value);
	}

	/**
	 * Validates all call routing conditions in the list against the existing
	 * endpoints. Conditions whose endpoints are all invalid are removed, and
	 * the user is warned if any condition was affected.
	 * 
	 * @return true if any condition was affected.
	 */
	private static boolean validateConditions() {
		boolean warningMessage = false;

		// getConditions returns a new Vector, so conditions can be removed from _conditions while
		// this loop runs.
		for (Object element : getConditions()) {
			EndpointCondition condition = (EndpointCondition) element;
			// In the validateEndpoints result, 2 means none of the referenced endpoints exist and
			// 1 means some were lost. Other values leave the condition as it is.
			int status = condition.validateEndpoints();

			// 2: none of the referenced endpoints are in the list.
			if (status == 2) {
				// Remove the condition.

				removeCondition(condition.getKey());
				warningMessage = true;
			}
			// 1: some of the referenced endpoints were lost.
			else if (status == 1) {
				// Nedd to alert user rule has changed
				warningMessage = true;
			}

		}

		if (warningMessage) {
			TelephonyUtil.displayInvalidRuleWarning();
		}
		return warningMessage;
	}

	public static List<EndpointDescriptor> getEndpointsToDisplay() {
		List<EndpointDescriptorInternal> endpoints = EndpointManager.getEndpoints();
		List<EndpointDescriptor> returnEndpoints = new ArrayList<EndpointDescriptor>();
		for (EndpointDescriptorInternal endpoint : endpoints) {
			if (!endpoint.isHidden())
				returnEndpoints.add(endpoint);
		}
		return returnEndpoints;
	}
	
	public static EndpointDescriptor getFirstEndpoint(IncomingCallEvent incomingCallEvent) {
    	EndpointDescriptor endpoint = null;
		
    	// If the incoming call request provides destination addresses, return the first one if present.
		List calledAddressUris = incomingCallEvent.getCalledAddressUris();
		// Any destination address carried by the call takes priority over every other rule. Only
		// the first one is used.
		if ( calledAddressUris != null && !calledAddressUris.isEmpty()) {
			return getEndpointForAddressUri((String) calledAddressUris.get(0));
		}
		
		CallOptionsInternal callOptions = (CallOptionsInternal)TelephonyCallHandler.getCallOptions(incomingCallEvent, null);
		String communityId = incomingCallEvent.getCommunityId();
		String providerId = callOptions.getServiceProviderId();
		         
		if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)) {
			return getComputerEndpoint();
		}
		  
		boolean telephonyCall = incomingCallEvent.isTelephoneCall();
		// For this provider, a telephone call uses the first telephone endpoint. A proxy computer
		// result is replaced by the SUT computer endpoint.
		if (telephonyCall && providerId.equals("com.ibm.collaboration.realtime.telephony.sti.service")) {
			endpoint = getFirstTelephoneEndpoint();
			
			if (endpoint != null && ((EndpointDescriptorInternal)endpoint).isProxyComputer()) {
				endpoint = getSUTComputerEndpoint();
			}
			
			return endpoint;
		}
		
		EndpointDescriptor preferredEndpoint = getPreferredEndpoint();
		// convert the computer endpoint to av computer if the community has the capability
		if (preferredEndpoint != null && ((EndpointDescriptorInternal)preferredEndpoint).isProxyComputer()) {
			preferredEndpoint = getAvComputerEndpoint(communityId);
		}
		
		boolean isSipUri = false;
		boolean isTelUri = false;
		
		if (preferredEndpoint != null) {
			isSipUri = TelephonyCoreUtil.isSipUri(preferredEndpoint.getAddressUri());
			isTelUri = TelephonyCoreUtil.isTelUri(preferredEndpoint.getAddressUri()) || TelephonyCoreUtil.isH323Uri(preferredEndpoint.getAddressUri());
		}
		 
		ServiceProvider serviceProvider = ProviderFactory.getInstance().createServiceProviderManager()
				.getProvider(providerId, communityId);

		// The preferred endpoint is used when the provider supports its URI scheme. H.323
		// addresses are grouped with tel URIs here.
		if ( serviceProvider != null && ((serviceProvider.isSipUriSupported() && isSipUri) || (serviceProvider.isTelUriSupported() && isTelUri))) {
			return preferredEndpoint;
		}
		         
		// Otherwise, an audio or video capable provider routes to the AV computer, even when the
		// preferred endpoint is a phone.
		if (serviceProvider != null && (serviceProvider.isCapabilitySupported("audio") || 
														serviceProvider.isCapabilitySupported("video"))) {
			return getAvComputerEndpoint(communityId);
		}
		
		// For a telephone call to a provider that supports tel URIs while the preferred endpoint
		// is not tel or H.323, a non-computer telephone endpoint is chosen.
		if (telephonyCall && serviceProvider != null && serviceProvider.isTelUriSupported() && !isTelUri) {
			return getFirstTelephoneEndpoint(true);
		}
		
		return preferredEndpoint;
	}

	public static List<EndpointDescriptor> getAlternateEndpoints(IncomingCallEvent incomingCallEvent,
			EndpointDescriptor preferredEndpoint) {
		List alternateEndpointList = new ArrayList();
		
		CallOptionsInternal callOptions = (CallOptionsInternal)TelephonyCallHandler.getCallOptions(incomingCallEvent, null);
		
		String sProviderId = callOptions.getServiceProviderId();
		
		// mediaserver conferencing service does not need alternate endpoints
		
		if (sProviderId != null && "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(sProviderId)) {
			return alternateEndpointList;
		}
		
		String communityId = incomingCallEvent.getCommunityId();
		
		ServiceProvider provider = ProviderFactory.getInstance().createServiceProviderManager()
				.getProvider(sProviderId, communityId);
		
		if ( provider == null ) {
			return alternateEndpointList;
		}

		List<EndpointDescriptor> endpoints = getMappedEndpoints(sProviderId, communityId);
		
		boolean bSipUriSupported = provider.isSipUriSupported();
		boolean bTelUriSupported = provider.isTelUriSupported();
		boolean bH323UriSupported = provider.isH323UriSupported();

		for (EndpointDescriptor endpoint: endpoints) {
			if (endpoint.isAvailable() && !endpoint.isVoicemailDevice()) {
				String addressUri = endpoint.getAddressUri();
				if (incomingCallEvent.isTelephoneCall()) {
					if (TelephonyCoreUtil.isTelUri(addressUri)) {
						// For this provider, tel endpoints flagged as non-SUT are skipped.
						if ("com.ibm.collaboration.realtime.telephony.sti.service".equals(sProviderId) && 
								((EndpointDescriptorInternal)endpoint).isNonSutEndpoint()) {
							continue;
						}
						alternateEndpointList.add(endpoint);
					} else if (bH323UriSupported && TelephonyCoreUtil.isH323Uri(addressUri)) {
						alternateEndpointList.add(endpoint);
					} else if (bSipUriSupported && TelephonyCoreUtil.isSipUri(addressUri)) {
						alternateEndpointList.add(endpoint);
					}
				} else if (incomingCallEvent.isVideoCall()) {
					if (bSipUriSupported && TelephonyCoreUtil.isSipUri(addressUri)) {
						if (endpoint.isVideoDevice()) {
							alternateEndpointList.add(endpoint);
						}
					}
					
					if (bTelUriSupported) {
						// Telephone-number endpoints flagged as computers are left out; H.323
						// endpoints are kept. Video calls keep only video devices.
						if ((TelephonyCoreUtil.isH323Uri(addressUri) || (TelephonyCoreUtil.isTelUri(addressUri) && !endpoint.isComputer()))) {
							if (endpoint.isVideoDevice()) {
								alternateEndpointList.add(endpoint);
							}
						}
					}
				} else if (incomingCallEvent.isAudioCall()) {					
					if (bSipUriSupported && TelephonyCoreUtil.isSipUri(addressUri)) {
						alternateEndpointList.add(endpoint);
					}
					
					if (bTelUriSupported) {
						if ((TelephonyCoreUtil.isH323Uri(addressUri) || (TelephonyCoreUtil.isTelUri(addressUri) && !endpoint.isComputer()))) {
							alternateEndpointList.add(endpoint);
						}
					}
				}
			}
		}
		
		EndpointDescriptor mappedComputerEndpoint = mapProxyComputerEndpoint(preferredEndpoint, sProviderId, communityId);
		if (mappedComputerEndpoint != null) {
			int iIndex = alternateEndpointList.indexOf(mappedComputerEndpoint);
			// The mapped computer is moved to the front only if it is already in the list and not
			// first. It is never added when absent.
			if (iIndex > 0) {
				alternateEndpointList.remove(mappedComputerEndpoint);
				alternateEndpointList.add(0, mappedComputerEndpoint);
			}
		}
		
		return alternateEndpointList;
	}

	public static EndpointDescriptor getAudioEndpoint(String sProviderId, String communityId) {
    	
		if ( "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(sProviderId)) {
			return getAvComputerEndpoint(communityId);
		} else if ( "com.ibm.collaboration.realtime.telephony.sipphone".equals(sProviderId)) {
			return getFPCCComputerEndpoint(communityId);
		}
		
		EndpointDescriptor preferredEndpoint = getPreferredEndpoint();
		if ( preferredEndpoint != null) {
			if ( "com.ibm.collaboration.realtime.telephony.sti.service".equals(sProviderId)) {
				EndpointDescriptor mappedEndpoint = mapProxyComputerEndpoint(preferredEndpoint, sProviderId, communityId);
				// For this provider, only a mapped endpoint is returned. No mapping, or a non-SUT
				// mapping, means no audio endpoint.
				if (mappedEndpoint == null || ((EndpointDescriptorInternal)mappedEndpoint).isNonSutEndpoint()) {
					return null;
				} else {
					return mappedEndpoint;
				}
			}
			
			// convert the computer endpoint to av computer if the community has the capability
			if (((EndpointDescriptorInternal)preferredEndpoint).isProxyComputer()) {
				preferredEndpoint = getAvComputerEndpoint(communityId);
			}
			
			ServiceProvider serviceProvider = ServiceProviderUtil.getProvider(sProviderId, communityId);
			
			if (serviceProvider != null && preferredEndpoint != null) {
				String addressUri = preferredEndpoint.getAddressUri();		
				if ( (serviceProvider.isTelUriSupported() && TelephonyCoreUtil.isTelUri(addressUri)) ||
										(serviceProvider.isSipUriSupported() && TelephonyCoreUtil.isSipUri(addressUri)) ||
										(serviceProvider.isH323UriSupported() && TelephonyCoreUtil.isH323Uri(addressUri)) ) {
					return preferredEndpoint;
				}
			}
		}
		
		return null;
	}

	public static EndpointDescriptor getVideoEndpoint(String sProviderId, String communityId) {
		if ( "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(sProviderId)) {
			return getAvComputerEndpoint(communityId);
		} else if ( "com.ibm.collaboration.realtime.telephony.sipphone".equals(sProviderId)) {
			return getComputerEndpoint();
		}
		
		ServiceProvider serviceProvider = ServiceProviderUtil.getProvider(sProviderId, communityId);
		// The preferred endpoint is returned without a URI check whenever the provider supports
		// video, and may be null.
		if (serviceProvider != null && serviceProvider.isVideoSupported()) {
			EndpointDescriptor preferredEndpoint = getPreferredEndpoint();
			
			if (preferredEndpoint != null && ((EndpointDescriptorInternal)preferredEndpoint).isProxyComputer()) {
				preferredEndpoint = getAvComputerEndpoint(communityId);
			}
			
			return preferredEndpoint;
		}
		
		return null;
	}

	// update the label of the endpoint as specified
	public static void updateEndpointLabel(EndpointDescriptor endpoint, String newLabel) {
		endpoint.setLabel(newLabel);
		
		// Only the flag is set; saving is left to the caller.
		_settingsModified = true;

	}

	// update the number of the endpoint as specified
	public static void updateEndpointNumber(EndpointDescriptor endpoint, String newNumber) {
		
		endpoint.setDisplayValue(newNumber);
		// The address URI is rebuilt from the new number so it stays in step with the display
		// value.
		endpoint.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(newNumber));
		
		_settingsModified = true;
	}

	public synchronized static void addEventListener(EndpointStorageEventListener listener) {
		_listeners.add(listener);
	}
	public synchronized static void removeEventListener(EndpointStorageEventListener listener) {
		_listeners.remove(listener);
	}
	/**
	 * Listeners are called while the class lock is held. That is the same lock used by
	 * updatePreferredEndpoint and by listener registration, so a listener that waits on another
	 * thread using that lock can block.
	 */
	private synchronized static void fireEvent(String aEventType) {
		EndpointStorageEvent event = new EndpointStorageEvent(aEventType);
		Iterator i = _listeners.iterator();
		while(i.hasNext()) {
			((EndpointStorageEventListener)i.next()).handleEndpointStorageEvent(event);
		}
	}

	public static void forceLoadSettings() {
	   // Clearing the flag makes the next load job reread storage, which first clears all current
	   // settings.
	   _settingsLoaded = false;
      loadSettings();
   }
}
