package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.ServiceUnavailableException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointDescriptorInternal;
import com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.condition.DefaultConditionFactory;
import com.ibm.collaboration.realtime.telephony.sti.condition.IConditionFactory;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListImpl;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.sti.preferences.SUTEndpointCondition;
import com.ibm.collaboration.realtime.telephony.sti.strings.Errors;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class STIDeviceManager {
    private static final Logger _logger = Logger.getLogger(STIDeviceManager.class.getName());

    /**
     * The assigned number endpoint
     */
    private EndpointDescriptor _assignedNumberEndpoint;

    /**
     * The default RNA timer.
     */
    private int _defaultRNATimeout;

    /**
     * {@link Map} from endpoint key to {@link Device} id.
     */
    private final Hashtable<String, String> _deviceIds = new Hashtable<String, String>();

    /**
     * {@link Map} from endpoint key to {@link Device} id before the last
     * device list update.
     */
    private final Hashtable<String, String> _oldDeviceIds = new Hashtable<String, String>();

    /**
     * Map from name to {@link NamedDeviceListInternal} object.
     */
    private final HashMap<String, NamedDeviceList> _deviceListMap = new HashMap<String, NamedDeviceList>();

    /**
     * List of all Devices on the TAS
     */
    private final ArrayList<Device> _devices = new ArrayList<Device>();

    /**
     * {@link List} of newly added {@link EndpointDescriptor} objects. These
     * objects will be converted into {@link Device} objects later.
     */
    private final ArrayList<EndpointDescriptor> _endpoints = new ArrayList<EndpointDescriptor>();
    private boolean _endpointsAdded = false;

    /**
     * First non computer stored {@link Device} instance
     */
    private Device _firstNonComputerDevice;

    /**
     * Flag indicating whether this class has returned a {@link List} of
     * {@link EndpointDescriptor} objects. If so
     * {@link #handleDeviceListUpdated(Device[])} will create any needed
     * endpoint objects immediately. If not, new End point objects will be
     * created when the first {@link List} of {@link EndpointDescriptor}
     * objects is requested.
     */
    private boolean _getEndpointsCalled = false;

    /*
     * Flag indicating that the first device list has been received from the TAS.
     */
    private final AtomicBoolean _initialDeviceListReceived = new AtomicBoolean();

    /**
     * Flag indicating that the first named device list has been received from
     * the TAS. This flag is used to request the preferred target on startup.
     */
    private boolean _initialNamedDeviceListReceived;

    /**
     * Collect the known devices in a {@link Hashtable} keyed by the
     * {@link Device} getId() values.
     */
    private final Hashtable<String, Device> _knownDevices = new Hashtable<String, Device>();

    /**
     * List of {@link NamedDeviceList} objects received from the TAS.
     */
    private NamedDeviceList[] _namedDeviceLists;

    /**
     * Stored device ID list based on the active preferred {@link NamedDeviceList}
     */
    private String[] _preferredDeviceList;

    private boolean _preferredEndpointChangedManually;

    /**
     * {@link Device} instance containing data for the queue number
     */
    private Device _queueDevice;

    /**
     * Flag indicating that new endpoints have been added and the rules should be saved.
     */
    private boolean _saveRulesAfterReceivingDevices = false;

    /**
     * Collection of named device list requests and the respective named device lists
     */
    private final HashMap _setNamedDeviceRequests = new HashMap();

    /**
     * Flag that indicates that the preferred device list has been reset from the default condition
     */
    private boolean _setPreferredEndpointCalled;

    /**
     * First stored softphone {@link Device} instance
     */
    private Device _softphoneDevice;

    private boolean _storeDevicesCalled = false;

    /**
     * The job to update devices on the TAS.
     */
    private Job _storeDevicesJob;

    /**
     * The {@link STIService} instance used by this object.
     */
    private final STIService _stiService;

    /**
     * {@link List} of {@link EndpointDescriptor#getKey()} values for
     * valid endpoints.
     */
    private final ArrayList<String> _validEndpointKeys = new ArrayList<String>();

    /**
     * Cached 'tel' URI for the detected Voicemail device.
     */
    private String _voicemailTelUri;

    /**
     * Constructor
     *
     * @param stiService The STIService.
     */
    STIDeviceManager(STIService stiService) {
        _stiService = stiService;
    }

    /**
     * Add the corresponding {@link Device#getId()} to the _deviceIds list.
     *
     * @param endpoint The {@link EndpointDescriptor} object.
     * @param device   The {@link Device} object.
     */
    private void addEndpointDeviceId(EndpointDescriptor endpoint, Device device) {
        String deviceId = ((DeviceImpl) device).getId();
        if (deviceId != null) {
            _deviceIds.put(endpoint.getKey(), deviceId);
        }
    }

    /**
     * Create a new {@link EndpointDescriptor} instance for the specified
     * {@link Device} instance. New instances are added to the
     * {@link STIDeviceManager} list _endpoints and must be added to
     * {@link EndpointManager} by the caller.
     *
     * @param device The {@link Device} instance.
     * @return The result {@link EndpointDescriptor} instance.
     */
    private EndpointDescriptor addEndpointForDevice(Device device) {
        // Step 1: Handle trivial cases.
        if (device.isSoftphone() || device.isQueue()) {
            return null;
        }

        // Step 2: See if the device matches an existing end point.
        EndpointDescriptor newEndpoint = convertDeviceToEndpointDescriptor(device);
        EndpointDescriptor existingEndpoint = EndpointManager.getMatchingEndpoint(newEndpoint);
        // A matching existing endpoint keeps its own address and gets the TAS address as its SUT
        // address URI instead.
        if (existingEndpoint != null) {
            // Update the SUT address URI.
            ((EndpointDescriptorInternal) existingEndpoint).setSutAddressUri(newEndpoint.getAddressUri());

            // Handle changed device ids.
            addEndpointDeviceId(existingEndpoint, device);
            return existingEndpoint;
        }

        // Step 3: If the new endpoint label matches an existing user-defined
        // endpoint, add the new endpoint details to the old endpoint.
        String newEndpointLabel = newEndpoint.getLabel();
        // Only user-defined endpoints are merged by label; the first existing user-defined
        // endpoint with the same label wins.
        if (newEndpointLabel != null && newEndpoint.isUserDefined()) {
            for (Iterator<EndpointDescriptor> it = EndpointManager.getEndpoints().iterator(); it.hasNext(); ) {
                EndpointDescriptorInternal oldEndpoint = (EndpointDescriptorInternal) it.next();
                if (oldEndpoint.isUserDefined() && newEndpointLabel.equals(oldEndpoint.getLabel())) {
                    oldEndpoint.setSutAddressUri(newEndpoint.getAddressUri());

                    // Handle changed device ids.
                    addEndpointDeviceId(oldEndpoint, device);
                    return oldEndpoint;
                }
            }
        }

        // Step 4: Add the new endpoint to the existing list.
        if (!_deviceIds.containsKey(newEndpoint.getKey())) {
            _endpoints.add(newEndpoint);
            _endpointsAdded = true;
            addEndpointDeviceId(newEndpoint, device);
        }
        return newEndpoint;
    }

    /**
     * Add new {@link EndpointDescriptor} objects to
     * {@link EndpointManager}.
     *
     * @throws TelephonyServiceException if the {@link STIService} is
     *                                   unavailable.
     */
    private void addNewEndpoints()
            throws TelephonyServiceException {
        if (_endpointsAdded) {
            // getEndpoints may create the default condition as a side effect; the pending
            // endpoints are cleared only after they are added.
            EndpointManager.addEndpoints(getEndpoints());
            _endpointsAdded = false;
            _endpoints.clear();
        }
    }

    /**
     * Handle a community logout event.
     */
    void handleCommunityLogout() {
        // Clearing these flags makes the next login request named lists and preferred target again
        // and rebuild endpoints.
        _getEndpointsCalled = false;
        _initialDeviceListReceived.set(false);
        _initialNamedDeviceListReceived = false;
        clearDevices();
        _devices.clear();
    }

    /**
     * Clear data from all arrays and lists.
     */
    void clearDevices() {
        _assignedNumberEndpoint = null;
        _deviceIds.clear();
        _endpoints.clear();
        _endpointsAdded = false;
        _firstNonComputerDevice = null;
        _knownDevices.clear();
        _queueDevice = null;
        _softphoneDevice = null;
        _validEndpointKeys.clear();
        _voicemailTelUri = null;
    }

    /**
     * Given the specified {@link Device} instance, convert it to an
     * {@link EndpointDescriptor} instance.
     *
     * @param device The {@link Device} instance.
     * @return {@link EndpointDescriptor} instance.
     */
    private EndpointDescriptor convertDeviceToEndpointDescriptor(Device device) {
        // Softphone and queue devices have no endpoint.
        if (device.isSoftphone() || device.isQueue()) {
            return null;
        }

        EndpointDescriptor endpoint = null;
        if (device.getId() != null) {

            // Create a new EndpointDescriptor.
            endpoint = CallFactory.getInstance().createEndpointDescriptor(device.getId());
        } else {
            endpoint = CallFactory.getInstance().createEndpointDescriptor();
        }

        // Set the display value from display number.
        endpoint.setDisplayValue(TelephonyCoreUtil.formatPhoneNumber(
                STIUtil.removeContextFromPhoneNumber(device.getDisplayNumber())));

        // The assigned number is not user-defined.
        if (device.isAssigned() && !device.isVoicemail()) {
            String deviceName = device.getName();
            // The desk phone marker name, or a name equal to the number, gets the generic office
            // label instead of the raw name.
            if (deviceName.equals("***SUTDESKPHONE***")
                    || deviceName.equals(device.getNumber())) {
                endpoint.setDescription(Messages.office_phone);
                endpoint.setLabel(Messages.office);
            } else {
                endpoint.setDescription(deviceName);
                endpoint.setLabel(deviceName);
            }
            endpoint.setIsUserDefined(false);
            // The first assigned, non-voicemail device becomes the assigned number endpoint until
            // clearDevices resets it.
            if (_assignedNumberEndpoint == null) {
                _assignedNumberEndpoint = endpoint;
            }
        } else {
            endpoint.setDescription(device.getName());
            endpoint.setLabel(device.getName());
        }

        // Cache information based on the corresponding Device object:
        // number field, RNA seconds etc.
        endpoint.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(
                device.getNumber()));
        endpoint.setIsTelephone(true);
        endpoint.setIsVoicemailDevice(device.isVoicemail());
        endpoint.setNoAnswerSeconds(getAdjustedEndpointRna(endpoint.getNoAnswerSeconds(),
                device.getRingNoAnswerTimeout()));
        return endpoint;
    }

    /**
     * Adjust the TAS RNA timer for the SUT endpoint.
     *
     * @param endpointRNA The RNA value from the SUT endpoint.
     * @param deviceRNA   The RNA value from the TAS Device. Zero means
     *                    the default RNA timer is used, if set.
     * @return The RNA value for the SUT endpoint, adjusted based on the
     * TAS device RNA value.
     */
    private int getAdjustedEndpointRna(int endpointRNA, int deviceRNA) {
        // Handle 'Use configuration value' cases.
        int rna = endpointRNA;
        // Zero from the TAS means "use configuration value": the default RNA timer replaces the
        // endpoint value only when it is positive, otherwise the endpoint keeps its own value.
        if (deviceRNA == 0) {
            if (_defaultRNATimeout > 0) {
                rna = _defaultRNATimeout;
            }
        } else if (deviceRNA > 4) {
            // The TAS timeout is 4 seconds longer than the endpoint value, so 4 is subtracted
            // here; a device value of 30 gives 26. This is the inverse of the "+ 4" applied when
            // storing devices.
            rna = deviceRNA - 4;
        } else {
            // Device values from 1 to 4 are taken as they are rather than reduced to zero or
            // below.
            rna = deviceRNA;
        }
        return rna;
    }

    /**
     * Given the specified {@link EndpointDescriptor} instance, convert it
     * to a new {@link Device} instance or an existing instance with
     * non-readonly data copied from the specified endpoint.
     *
     * @param endpoint The {@link EndpointDescriptor} instance.
     * @return The result {@link Device} instance.
     */
    private Device convertEndpointDescriptorToDevice(EndpointDescriptor endpoint) {
        // Step 1: Handle trivial cases.
        if (endpoint == null) {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.warning(LogMessages.cannotConvertNullEndpoint);
            }
            return null;
        }
        if (endpoint.isComputer()) {
            return null;
        }
        if (endpoint.getAddressUri() == null || !endpoint.isTelephone()) {
            if (_logger.isLoggable(Level.INFO)) {
                _logger.info(LogMessages.cannotConvertNonPhoneEndpoint);
            }
            return null;
        }

        // Step 2: Cache the encoded phone number.
        String canonicalForm = STIUtil.getCanonicalFormat(endpoint.getAddressUri());

        // Step 3: Convert the EndpointDescriptor to a Device, reusing the old
        // device if possible to preserve values that are managed on the TAS.
        String key = getEndpointDeviceId(endpoint);
        if (key != null) {
            DeviceInternal device = (DeviceInternal) _knownDevices.get(key);
            if (device != null) {
                // Assigned devices keep the number managed on the TAS; only other devices take the
                // endpoint number.
                if (!device.isAssigned()) {
                    device.setNumber(canonicalForm);
                }
                if (!device.isVoicemail()) {
                    // The endpoint no-answer seconds are stored with 4 added, matching the
                    // subtraction in getAdjustedEndpointRna; an endpoint value of 26 is stored as
                    // 30. Voicemail devices keep their TAS value.
                    device.setRingNoAnswerTimeout(endpoint.getNoAnswerSeconds() + 4);
                }
                return device;
            }
        }

        // Check for corrupted address URI
        if (canonicalForm.length() == 0) {
            return null;
        }

        // Step 4: This endpoint is not in the known list of devices. Create
        // a new device from scratch.
        DeviceImpl newDevice = new DeviceImpl(endpoint.getLabel(), canonicalForm);
        newDevice.setRingNoAnswerTimeout(endpoint.getNoAnswerSeconds() + 4);
        if (key != null) {
            newDevice.setId(key);

            // Remember the new device under its id.
            _knownDevices.put(key, newDevice);
            // Reaching here with a key means the id was known but its device was missing from the
            // cache, which is logged as a warning.
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.warning(NLS.bind(LogMessages.missingDeviceCacheEntry, key));
            }
        }
        return newDevice;
    }

    /**
     * Creates the default rule for the user.
     *
     * @param conditionForUpdate The {@link SUTEndpointCondition} will all applicable rules for purposes
     *                           of updating endpoints.
     * @return <code>true</code> if successful
     */
    public boolean createDefaultCondition(SUTEndpointCondition conditionForUpdate) {
        boolean success = false;

        // Step 1: Without a condition to update, only create the default condition if it does not exist yet.
        if (conditionForUpdate == null && EndpointManager.getConditionSynchronized("SUT_DEFAULT_EC") != null) {
            return false;
        }

        // The preferred device list must hold one to four known ids; doCreateDefaultCondition
        // indexes it from 0 up to 3 and relies on this check.
        if (isDeviceListValid(_preferredDeviceList)) {
            // Step 2: Use a condition factory to create a default or site specific default rule
            IConditionFactory defImpl = DefaultConditionFactory.getConditionFactory();
            if (defImpl != null) {
                try {
                    success = defImpl.createDefaultConditions(conditionForUpdate, _endpoints);
                    if (success) {
                        // A condition factory result of true wins; false or an exception falls
                        // back to building the rule from the preferred device list.
                        return success;
                    }
                } catch (Exception e) {
                    if (_logger.isLoggable(Level.WARNING)) {
                        _logger.log(Level.WARNING, "Unable to create default rules with: " + defImpl, e);
                    }
                }
            }

            // Step 3: If the condition factory failed, create the rule from the preferred device list
            success = doCreateDefaultCondition(conditionForUpdate);
        } else {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.warning(LogMessages.cannotCreateDefaultRule);
            }
        }

        return success;
    }

    /**
     * Do not call this method explicitly. call createDefaultCondition instead
     */
    public boolean doCreateDefaultCondition(SUTEndpointCondition conditionForUpdate) {
        boolean success = true;
        EndpointDescriptor alternateEndpoint = null, noAnswerEndpoint = null, noAnswerEndpoint2 = null;
        EndpointDescriptor preferredEndpoint;

        // Callers must have validated _preferredDeviceList with isDeviceListValid, so element 0
        // resolves to a device.
        Device deviceZero = getDevice(_preferredDeviceList[0]);

        // Step 1: Initialize the preferred endpoint and create it on the TAS if necessary.
        if (deviceZero.isQueue() || deviceZero.isSoftphone()) {
            if (_softphoneDevice != null && EndpointManager.getComputerEndpoint() != null) {
                preferredEndpoint = EndpointManager.getComputerEndpoint();
            } else if (_firstNonComputerDevice != null) {
                preferredEndpoint = addEndpointForDevice(_firstNonComputerDevice);
            } else {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.warning(LogMessages.cannotCreateDefaultRuleWithQueue);
                }
                return false;
            }
        } else {
            preferredEndpoint = addEndpointForDevice(deviceZero);
        }

        // Step 2: Initialize the alternate or No answer endpoints and create them on the TAS if necessary.
        if (_preferredDeviceList.length == 2) {

            // 2.1 - If the preferred is a computer, the second item is the alternate.
            // Otherwise, the second item is the no answer.
            if (preferredEndpoint.isComputer()) {
                alternateEndpoint = addEndpointForDevice(getDevice(_preferredDeviceList[1]));
            } else {
                noAnswerEndpoint = addEndpointForDevice(getDevice(_preferredDeviceList[1]));
            }
        } else if (_preferredDeviceList.length == 3) {

            // 2.2 - If the preferred is a computer or the first no-answer is a computer, the third item is the alternate.
            // Otherwise, the third item is the second no-answer.
            noAnswerEndpoint = addEndpointForDevice(getDevice(_preferredDeviceList[1]));
            // The alternate is the fallback after the computer, so a computer among the first two
            // entries makes the third entry the alternate.
            if (preferredEndpoint.isComputer() || noAnswerEndpoint == null || noAnswerEndpoint.isComputer()) {
                alternateEndpoint = addEndpointForDevice(getDevice(_preferredDeviceList[2]));
            } else {
                noAnswerEndpoint2 = addEndpointForDevice(getDevice(_preferredDeviceList[2]));
            }
        } else if (_preferredDeviceList.length == 4) {

            // 2.3 - The second and third items are the no-answers, and the fourth is the alternate.
            noAnswerEndpoint = addEndpointForDevice(getDevice(_preferredDeviceList[1]));
            noAnswerEndpoint2 = addEndpointForDevice(getDevice(_preferredDeviceList[2]));
            alternateEndpoint = addEndpointForDevice(getDevice(_preferredDeviceList[3]));
        }

        // Step 3: If alternate is not defined and the preferred is a computer, define the alternate to be
        // the first non computer device
        if (preferredEndpoint.isComputer() && alternateEndpoint == null && _firstNonComputerDevice != null) {
            alternateEndpoint = addEndpointForDevice(_firstNonComputerDevice);
        }

        // Step 4: Create or update the SUTEndpointCondition based on the chosen rules above
        boolean newRule = false;
        if (conditionForUpdate == null) {
            conditionForUpdate = new SUTEndpointCondition(preferredEndpoint.getKey());
            newRule = true;
        } else {
            conditionForUpdate.setPreferredEndpoint(preferredEndpoint.getKey());
        }

        // Roles with no endpoint are set to null explicitly so an updated condition loses stale
        // keys from earlier rules.
        if (alternateEndpoint != null) {
            conditionForUpdate.setAlternateEndpoint(alternateEndpoint.getKey());
        } else {
            conditionForUpdate.setAlternateEndpoint(null);
        }

        if (noAnswerEndpoint != null) {
            conditionForUpdate.setNoAnswerEndpointKey(noAnswerEndpoint.getKey());
        } else {
            conditionForUpdate.setNoAnswerEndpointKey(null);
        }

        if (noAnswerEndpoint2 != null) {
            conditionForUpdate.setNoAnswerEndpointKey2(noAnswerEndpoint2.getKey());
        } else {
            conditionForUpdate.setNoAnswerEndpointKey2(null);
        }

        // Step 5: If this is a new instance, add it to the manager
        if (newRule) {
            EndpointManager.addCondition(conditionForUpdate);
        }

        return success;
    }

    /**
     * Create the name of the named device list for the specified
     * {@link SUTEndpointCondition} instance.
     *
     * @param condition          the {@link SUTEndpointCondition} instance.
     * @param isOfflineCondition whether the name is for the offline device list.
     * @return the name of the named device list.
     */
    private String createDeviceListName(SUTEndpointCondition condition, boolean isOfflineCondition) {
        // Create the device list name.
        if (condition.isDefault()) {
            if (isOfflineCondition) {
                return "defaultDeviceNameList";
            } else {
                return "preferredDeviceNameList";
            }
        } else if (isOfflineCondition) {
            return "offline:" + condition.getKey();
        } else {
            return condition.getKey();
        }
    }

    /**
     * Create or update a new device list using the specified
     * {@link SUTEndpointCondition} instance.
     *
     * @param condition         parent condition for the device list.
     * @param isOfflineNameList whether the offline device list is created.
     * @return the stored device list, or <code>null</code> if nothing was stored.
     */
    NamedDeviceList createNamedDeviceList(SUTEndpointCondition condition, boolean isOfflineNameList) {
        String newDeviceListName = createDeviceListName(condition, isOfflineNameList);

        // If there is a matching device list and it contains the
        // same endpoints in the correct order, return null. Otherwise
        // create or update the device list and store it.
        NamedDeviceListInternal newDeviceList = (NamedDeviceListInternal)
                _deviceListMap.get(newDeviceListName);
        // A stored list with the same ids in the same order is not re-sent, so unchanged
        // conditions cause no TAS traffic and return null.
        if (newDeviceList == null
                || !isDeviceListEqual((NamedDeviceList) newDeviceList, condition, isOfflineNameList)) {
            if (newDeviceList == null) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(NLS.bind(LogMessages.conditionCannotFindDeviceList, newDeviceListName));
                }
                newDeviceList = new NamedDeviceListImpl("", newDeviceListName,
                        getDeviceList(condition, isOfflineNameList));
            } else {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(NLS.bind(LogMessages.conditionInvalidDeviceList, newDeviceListName));
                }
                newDeviceList.setName(newDeviceListName);
                newDeviceList.setDeviceList(getDeviceList(condition, isOfflineNameList));
            }
            // Only store non-empty device lists
            if (newDeviceList.getDeviceList().length > 0) {
                setNamedDeviceList((NamedDeviceList) newDeviceList);
                return (NamedDeviceList) newDeviceList;
            }
        }
        return null;
    }

    /**
     * Update the list of named device lists based on the current endpoint conditions.
     */
    synchronized boolean createNamedDeviceLists(boolean isOffline) {
        ArrayList<String> sutNames = new ArrayList<String>();

        // Step 1: Update named device list cache using the latest data from the TAS
        boolean success = false;
        Iterator<EndpointCondition> it = EndpointManager.getConditions().iterator();
        while (it.hasNext()) {
            EndpointCondition condition = it.next();
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(MessageFormat.format(LogMessages.conditionDetails,
                        condition.getKey()));
            }

            // Only enabled SUT conditions get device lists
            if (isSutCondition(condition)) {
                SUTEndpointCondition sutCondition = (SUTEndpointCondition) condition;
                sutNames.add(createDeviceListName(sutCondition, false));
                // success is true if at least one list was sent to the TAS.
                success |= createNamedDeviceList(sutCondition, false) != null;
                // Offline lists are made only in offline mode and only for conditions STIUtil
                // marks as offline.
                if (isOffline) {
                    if (STIUtil.isOfflineCondition(sutCondition)) {
                        sutNames.add(createDeviceListName(sutCondition, true));
                        success |= createNamedDeviceList(sutCondition, true) != null;
                    }
                }
            }
        }

        // Step 2: Remove any named device lists that are no longer associated with conditions.
        removeNamedDeviceLists(sutNames);
        return success;
    }


    /**
     * Remove named device lists from the TAS based on a list of valid
     * device list names. The preferred and default device lists are kept.
     *
     * @param validListNames The valid device list names.
     */
    private void removeNamedDeviceLists(ArrayList<String> validListNames) {
        for (Iterator<NamedDeviceList> it = _deviceListMap.values().iterator();
             it.hasNext(); ) {
            NamedDeviceListInternal deviceList = (NamedDeviceListInternal) it.next();
            if (!deviceList.getName().equals("preferredDeviceNameList")
                    && !deviceList.getName().equals("defaultDeviceNameList")) {
                if (!validListNames.contains(deviceList.getName())) {
                    try {
                        // A list is removed on the TAS by storing it with no devices; it leaves
                        // the map only if that request succeeds, so a failed removal is retried
                        // next time.
                        deviceList.setDeviceList(new String[0]);
                        getStiService().setNamedDeviceList(deviceList);
                        it.remove();
                    } catch (TelephonyServiceException ex) {
                        if (_logger.isLoggable(Level.WARNING)) {
                            _logger.warning(MessageFormat.format(
                                    LogMessages.cannotRemoveNamedDeviceList,
                                    deviceList.getName(), deviceList.getId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the {@link Device} with this specified {@link Device#getId()}
     * value.
     *
     * @param id the {@link Device#getId()} value
     * @return The {@link Device} instance.
     */
    private Device getDevice(String id) {
        // The queue device is checked first because it is never in _knownDevices.
        if (_queueDevice != null && _queueDevice.getId().equals(id)) {
            return _queueDevice;
        }
        return _knownDevices.get(id);
    }

    /**
     * Get the description of information about the specified {@link Device} instance.
     *
     * @param device a {@link Device} instance.
     * @return the description of information about the instance.
     */
    private String getDeviceInfo(Device device) {
        if (device == null) {
            return "null"; //$NON-NLS-1$
        }
        return NLS.bind(LogMessages.deviceInfo,
                new Object[]{device.getId(), device.getName(),
                        device.getNumber(), device.getDisplayNumber(),
                        device.getRingNoAnswerTimeout(), device.isAssigned(),
                        device.isONS(), device.isQueue(), device.isSoftphone(),
                        device.isVoicemail()}
        );
    }

    /**
     * Get the {@link List} of device IDs in the specified
     * {@link SUTEndpointCondition} instance.
     *
     * @param condition            the {@link SUTEndpointCondition} instance
     * @param isOfflineConsidtions if offline rules processing
     * @return the {@link List} of device IDs
     */
    private String[] getDeviceList(SUTEndpointCondition condition, boolean isOfflineConsidtions) {
        // Figure out which endpoints the condition contains and order them into
        // a device list.
        ArrayList<String> arrayList = new ArrayList<String>(3);
        boolean hasComputer = false;
        EndpointDescriptor[] endpoints = new EndpointDescriptor[3];
        endpoints[0] = EndpointManager.getEndpoint(condition.getPreferredEndpointKey());
        endpoints[1] = EndpointManager.getEndpoint(condition.getNoAnswerEndpointKey());
        endpoints[2] = EndpointManager.getEndpoint(condition.getNoAnswerEndpointKey2());
        EndpointDescriptor alternateEndpoint = EndpointManager.getEndpoint(
                condition.getAlternateEndpointKey());

        // Iterate the preferred and no-answer endpoints.
        for (int i = 0; i < endpoints.length; i++) {
            if (endpoints[i] != null) {
                // hasComputer reflects only the last non-null endpoint in preferred, no-answer,
                // no-answer-2 order, so the alternate is appended only when the computer is last.
                hasComputer = endpoints[i].isComputer();
                if (hasComputer) {
                    // Online, an available computer routes to the queue device; offline or
                    // unavailable, the computer is skipped and the preferred endpoint flag is
                    // reset so setPreferredEndpoint rebuilds the list.
                    if (!isOfflineConsidtions && endpoints[i].isAvailable() && _queueDevice != null) {
                        arrayList.add(_queueDevice.getId());
                    } else {
                        // Reset the preferred endpoint flag.
                        _setPreferredEndpointCalled = false;
                    }
                } else {
                    String key = getEndpointDeviceId(endpoints[i]);
                    if (key != null) {
                        arrayList.add(key);
                    } else if (_logger.isLoggable(Level.WARNING)) {
                        _logger.warning(NLS.bind(LogMessages.missingEndpointDeviceId, endpoints[i].getKey()));
                    }
                }
            }
        }

        // If the last preferred or no-answer endpoint is a computer, add the
        // alternate device to the end of the list.
        if (hasComputer && !isOfflineConsidtions) {
            if (alternateEndpoint != null) {
                // This check is always true inside the enclosing online-only branch, so a computer
                // alternate is also added here.
                if (!isOfflineConsidtions || !alternateEndpoint.isComputer()) {
                    String alternateEndpointKey = getEndpointDeviceId(alternateEndpoint);
                    if (alternateEndpointKey != null) {
                        arrayList.add(alternateEndpointKey);
                    } else if (_logger.isLoggable(Level.WARNING)) {
                        _logger.warning(NLS.bind(
                                LogMessages.missingEndpointDeviceId,
                                alternateEndpoint.getKey()));
                    }
                }
            } else {
                // If an computer endpoint exists but there is no alternate
                // endpoint, write a warning message.
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.warning(LogMessages.missingAlternateEndpoint);
                }
            }
        }
        // An empty list falls back to the alternate, even if it is a computer, so stored lists
        // have at least one device when possible.
        if (arrayList.size() == 0 && alternateEndpoint != null) {
            // If there are no devices in the list, use the alternate endpoint
            // even if it is a computer.
            String alternateEndpointKey = getEndpointDeviceId(alternateEndpoint);
            if (alternateEndpointKey != null) {
                arrayList.add(alternateEndpointKey);
            } else if (_logger.isLoggable(Level.WARNING)) {
                _logger.warning(NLS.bind(LogMessages.missingEndpointDeviceId, alternateEndpoint.getKey()));
            }
        }

        // Write a warning message if no endpoints exist.
        if (arrayList.size() == 0 && _logger.isLoggable(Level.WARNING)) {
            _logger.warning(LogMessages.emptyDeviceList);
        }
        return arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * @return The map from device list name to {@link NamedDeviceListInternal} instances.
     */
    HashMap<String, NamedDeviceList> getDeviceListMap() {
        return _deviceListMap;
    }

    /**
     * @return whether named device lists sent to the TAS still wait for their ids
     */
    boolean hasNamedDeviceListRequests() {
        return !_setNamedDeviceRequests.isEmpty();
    }

    /**
     * Get the array of devices.
     *
     * @return The array of devices.
     */
    Device[] getDevices() {
        return _devices.toArray(new Device[0]);
    }

    /**
     * Get the {@link Device#getId()} value for the specified
     * {@link EndpointDescriptor} instance.
     *
     * @param endpoint The {@link EndpointDescriptor} instance.
     * @return The {@link Device#getId()} value
     */
    public String getEndpointDeviceId(EndpointDescriptor endpoint) {
        return getEndpointDeviceId(endpoint, false);
    }

    /**
     * Get the {@link Device#getId()} value for the specified
     * {@link EndpointDescriptor} instance.
     *
     * @param endpoint   The {@link EndpointDescriptor} instance.
     * @param preferQueue If <code>true</code>, return the queue device ID
     *            instead of the softphone device ID.
     * @return The {@link Device#getId()} value
     */
    public String getEndpointDeviceId(EndpointDescriptor endpoint, boolean preferQueue) {
        // preferQueue only applies to computer endpoints with a known queue device; otherwise a
        // computer endpoint maps to the softphone id or null. A null endpoint with preferQueue
        // false fails on the next test.
        if (preferQueue && endpoint != null && endpoint.isComputer() && _queueDevice != null) {
            return _queueDevice.getId();
        } else if (endpoint.isComputer()) {
            return (_softphoneDevice != null) ? _softphoneDevice.getId() : null;
        }

        // Found the device to return based on the stored endpoints
        String deviceId = null;
        // On a cache miss each known device is converted and compared; the first match is cached
        // in _deviceIds so later lookups skip the scan.
        if ((deviceId = _deviceIds.get(endpoint.getKey())) == null) {
            // Look for a known device matching the endpoint.
            for (Iterator<Device> iterator = _knownDevices.values().iterator(); iterator.hasNext(); ) {
                Device device = iterator.next();
                if (EndpointManager.isSameEndpoint(endpoint, convertDeviceToEndpointDescriptor(device))) {
                    addEndpointDeviceId(endpoint, device);
                    return device.getId();
                }
            }
        }
        return deviceId;
    }

    /**
     * Return the {@link List} of newly created {@link EndpointDescriptor}
     * objects derived from existing {@link Device} instances.
     *
     * @return {@link List} of endpoints.
     * @throws TelephonyServiceException If the {@link STIService} is not initialized.
     */
    synchronized List<EndpointDescriptor> getEndpoints()
            throws TelephonyServiceException {
        Vector<EndpointDescriptor> endpoints = new Vector<EndpointDescriptor>();

        // Create device-associated endpoints.
        if (!_getEndpointsCalled) {
            _getEndpointsCalled = true;
            createDeviceListEndpoints();
        }

        // The default condition is created if missing, otherwise moved to the end so it is checked
        // after all other conditions.
        if (!EndpointManager.isConditionDefined("SUT_DEFAULT_EC")) {
            createDefaultCondition(null);
        } else {
            // Make sure the Default condition is last in the list
            List<EndpointCondition> conditions = EndpointManager.getConditions();
            EndpointCondition defaultCondition = conditions.get(conditions.size() - 1);
            if (!(defaultCondition instanceof SUTEndpointCondition)
                    || !((SUTEndpointCondition) defaultCondition).isDefault()) {
                EndpointCondition condition = EndpointManager.getCondition("SUT_DEFAULT_EC");
                EndpointManager.removeCondition("SUT_DEFAULT_EC");
                EndpointManager.addCondition(condition);
            }
        }

        // Return a copied list to avoid concurrent modification issues.
        for (EndpointDescriptor e : _endpoints) {
            endpoints.add(e);
        }
        _endpointsAdded = false;
        return endpoints;
    }

    /**
     * Get the named device list with the specified name.
     *
     * @param name The named device list name.
     * @return The named device list.
     */
    private NamedDeviceList getNamedDeviceList(String name) {
        Iterator<NamedDeviceList> iterator = _deviceListMap.values().iterator();
        while (iterator.hasNext()) {
            NamedDeviceList namedDeviceList = iterator.next();
            if (namedDeviceList.getName().equals(name)) {
                return namedDeviceList;
            }
        }
        return null;
    }

    /**
     * Get the named device list with the specified TAS ID
     *
     * @param id The named device list id
     * @return The named device list
     */
    private NamedDeviceList getNamedDeviceListById(String id) {
        Iterator<NamedDeviceList> iterator = _deviceListMap.values().iterator();
        while (iterator.hasNext()) {
            NamedDeviceList namedDeviceList = iterator.next();
            if (namedDeviceList.getId().equals(id)) {
                return namedDeviceList;
            }
        }
        return null;
    }

    /**
     * Get the array of {@link NamedDeviceListInternal} instances.
     *
     * @return The array of {@link NamedDeviceList} instances.
     */
    NamedDeviceList[] getNamedDeviceLists() {
        return _namedDeviceLists;
    }

    /**
     * Get the 'tel' URI for the preferred endpoint.
     *
     * @return The 'tel' URI, which is not qualified and may be
     * <code>null</code>.
     */
    String getPreferredAddressUri() {
        EndpointDescriptorInternal endpoint = (EndpointDescriptorInternal) EndpointManager.getPreferredEndpoint();
        // For a computer preferred endpoint the softphone number is used, which may be null.
        if (endpoint != null && endpoint.isComputer()) {
            return getSoftphoneAddressUri();
        }
        if (endpoint == null || !endpoint.isTelephone()) {
            endpoint = (EndpointDescriptorInternal) EndpointManager.getPreferredTelephoneEndpoint();
        }
        if (endpoint != null) {
            // The SUT address from the TAS is preferred over the endpoint's own address.
            return (endpoint.getSutAddressUri() != null ?
                                                      endpoint.getSutAddressUri() :
                                                      endpoint.getAddressUri());
        }
        if (_logger.isLoggable(Level.WARNING)) {
            _logger.warning(LogMessages.noTelephoneEndpoint);
        }
        return null;
    }

    /**
     * Returns the 'tel' URI for the Softphone Device.
     *
     * @return The 'tel' URI, which is not qualified and may be
     * <code>null</code>.
     */
    public String getSoftphoneAddressUri() {
        String uri = null;
        if (_softphoneDevice != null) {
            uri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(
                    _softphoneDevice.getNumber());
        }
        return uri;
    }

    /**
     * Returns whether or not the specified address URI maps to the Softphone Device
     *
     * @param addressUri The address URI.
     * @return <code>true</code> if the address URI is the softphone number.
     */
    boolean isSoftphoneAddressUri(String addressUri) {
        if (_softphoneDevice != null) {
            if (TelephonyCoreUtil.isSamePhoneNumber(addressUri, _softphoneDevice.getNumber(), null, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the {@link #_stiService} instance.
     *
     * @return The {@link #_stiService} instance.
     * @throws TelephonyServiceException If <code>_stiService</code> is
     *                                   not initialized.
     */
    private STIService getStiService()
            throws TelephonyServiceException {
        if (_stiService == null) {
            throw new ServiceUnavailableException(Errors.stiServiceUnavailable);
        }
        return _stiService;
    }

    /**
     * Returns the equivalent SUT 'tel' URI for the specified address URI.
     *
     * @param addressUri The address URI.
     * @return The associated SUT address URI, otherwise
     * the original address URI string.
     */
    String getSutAddressUri(String addressUri) {
        EndpointDescriptorInternal endpoint =
            (EndpointDescriptorInternal) EndpointManagerInternal.getEndpointForAddressUri(addressUri, false);
        if (endpoint != null && endpoint.getSutAddressUri() != null) {
            return endpoint.getSutAddressUri();
        }
        return addressUri;
    }

    /**
     * Get the cached voicemail TAS 'tel' URI
     *
     * @return The voicemail TAS 'tel' URI.
     */
    String getVoicemailTelUri() {
        return _voicemailTelUri;
    }

    /**
     * Handle a device list set event.
     */
    void handleDeviceListSet() {
        try {
            // Request the updated device list.
            getStiService().getDeviceList();
        } catch (TelephonyServiceException ex) {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
            }
        }
    }

    /**
     * Handle an updated device list received from the TAS.
     *
     * @param devices The array of {@link Device} instances.
     */
    synchronized void handleDeviceListUpdated(Device[] devices) {
        _storeDevicesCalled = false;
        _devices.clear();
        if (devices == null) {
            return;
        }
        // A null device list leaves the earlier caches in place but empties _devices.
        _devices.addAll(Arrays.asList(devices));

        // On the first device list, retrieve the named device lists.
        if (_initialDeviceListReceived.getAndSet(true) == false) {
            try {
                getStiService().getNamedDeviceLists();
            } catch (TelephonyServiceException ex) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
                }
            }
        }

        try {
            // Step 1: Remember the old device IDs so that changes can be detected.
            _oldDeviceIds.clear();
            _oldDeviceIds.putAll(_deviceIds);
            clearDevices();

            // Remember all of the known devices.
            for (Device device : devices) {
                if (device == null) {
                    continue;
                }
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(NLS.bind(LogMessages.deviceReceived, getDeviceInfo(device)));
                }

                // The queue device is kept separately from the known devices.
                if (!device.isQueue()) {
                    _knownDevices.put(device.getId(), device);
                    if (device.isVoicemail()) {
                        _voicemailTelUri =
                                TelephonyCoreUtil.convertPhoneNumberToAddressUri(
                                        device.getNumber());
                    } else if (device.isSoftphone()) {
                        _softphoneDevice = device;
                    } else if (_firstNonComputerDevice == null) {
                        _firstNonComputerDevice = device;
                    }
                } else {
                    _queueDevice = device;
                    // Receiving the queue device re-derives the softphone ring time from the queue
                    // timeout using the same 4-second offset.
                    int softphoneRNASeconds = TelephonyCoreUtil.getSutSoftphoneRingNoAnswerSeconds();
                    TelephonyCoreUtil.setSutSoftphoneRingNoAnswerSeconds(
                            getAdjustedEndpointRna(softphoneRNASeconds, device.getRingNoAnswerTimeout()));
                }
            }
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.WARNING)) {
                _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
            }
        }

        // Recreate the endpoints if they have already been requested.
        if (_getEndpointsCalled) {
            createDeviceListEndpoints();
        }
    }

    /**
     * Handle the named device lists received from the TAS.
     *
     * @param myNamedDeviceLists The list of {@link NamedDeviceList}
     *                           objects.
     */
    void handleNamedDeviceLists(NamedDeviceList[] myNamedDeviceLists) {
        _namedDeviceLists = myNamedDeviceLists;

        // Put the named device lists in a hash map.
        ArrayList<String> listNames = new ArrayList<String>(myNamedDeviceLists.length);
        for (NamedDeviceList deviceList : myNamedDeviceLists) {
            String deviceListName = deviceList.getName();
            // Duplicate names are detected in TAS order; the first list with a name is kept and
            // each later one is emptied on the TAS.
            if (!listNames.contains(deviceListName)) {
                listNames.add(deviceListName);
                _deviceListMap.put(deviceListName, deviceList);
            } else {
                // Must have multiple ListNames - remove one of the duplicates
                NamedDeviceListImpl oldNamedDeviceList = (NamedDeviceListImpl) deviceList;
                oldNamedDeviceList.setDeviceList(new String[0]);
                try {
                    getStiService().setNamedDeviceList(oldNamedDeviceList);
                } catch (TelephonyServiceException ex) {
                    if (_logger.isLoggable(Level.WARNING)) {
                        _logger.warning(NLS.bind(LogMessages.cannotRemoveNamedDeviceList,
                                oldNamedDeviceList.getName(), oldNamedDeviceList.getId()));
                    }
                }
            }
        }

        // On the first named device lists, request the preferred target.
        if (!_initialNamedDeviceListReceived) {
            _initialNamedDeviceListReceived = true;
            try {
                getStiService().getPreferredTarget();
            } catch (TelephonyServiceException ex) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
                }
            }
        }
    }

    /**
     * Handle the response to a setNamedDeviceList request.
     *
     * @param requestId The request ID.
     * @param deviceListID The device list ID (set it to id).
     */
    void handleNamedDeviceListSet(Integer requestId, String deviceListID) {
        // Each request id is matched at most once; unknown ids are ignored. The reply supplies the
        // TAS id that newly created lists lack.
        NamedDeviceListInternal deviceList = (NamedDeviceListInternal) _setNamedDeviceRequests.remove(requestId);
        if (deviceList != null) {
            deviceList.setId(deviceListID);
            _deviceListMap.put(deviceList.getName(), deviceList);
            try {
                // The preferred and default lists become the TAS preferred and default targets
                // once they have an id.
                if ("preferredDeviceNameList".equals(deviceList.getName())) {
                    getStiService().setPreferredTarget(deviceListID, "NAMED_DEVICE_LIST");
                } else if ("defaultDeviceNameList".equals(deviceList.getName())) {
                    getStiService().setDefaultTarget(deviceListID, "NAMED_DEVICE_LIST");
                }
            } catch (TelephonyServiceException ex) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
                }
            }
        }
    }

    /**
     * Handle a preferred target event.
     *
     * @param id     The device list ID.
     * @param type   The "NAMED_DEVICE_LIST" or "SINGLE_DEVICE" value
     * @param resync Set to <code>true</code> to reset the preferred target
     *               based on the preferred device list.
     */
    void handlePreferredTargetRetrieved(String id, String type, boolean resync) {
        // On resync the preferred list is re-sent as preferred target before the reported target
        // is cached below.
        if (resync) {
            NamedDeviceList deviceList = getNamedDeviceList("preferredDeviceNameList");
            if (deviceList != null) {
                try {
                    getStiService().setPreferredTarget(deviceList.getId(), "NAMED_DEVICE_LIST");
                } catch (TelephonyServiceException ex) {
                    if (_logger.isLoggable(Level.WARNING)) {
                        _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
                    }
                }
            } else if (_logger.isLoggable(Level.WARNING)) {
                _logger.warning(LogMessages.missingPreferredTargetDeviceList);
            }
        }

        // Must handle both named device lists and single devices
        if (type.equals("NAMED_DEVICE_LIST")) {
            // Also cache data from the new device list
            NamedDeviceList deviceList = getNamedDeviceListById(id);
            if (deviceList != null) {
                _preferredDeviceList = deviceList.getDeviceList();

                // Replace an empty preferred device list with the default device
                if (_preferredDeviceList == null || _preferredDeviceList.length == 0) {
                    Device defaultDevice = getDefaultDevice();
                    if (_logger.isLoggable(Level.WARNING)) {
                        _logger.warning("Empty preferred device list, correcting by using this device: " + defaultDevice); //$NON-NLS-1$
                    }
                    if (defaultDevice != null) {
                        try {
                            _preferredDeviceList = new String[]{defaultDevice.getId()};
                            ((NamedDeviceListImpl) deviceList).setDeviceList(_preferredDeviceList);
                            getStiService().setNamedDeviceList(deviceList);
                        } catch (TelephonyServiceException ex) {
                            if (_logger.isLoggable(Level.WARNING)) {
                                _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
                            }
                        }
                    }
                }
            } else if (_logger.isLoggable(Level.WARNING)) {
                _logger.warning(LogMessages.missingPreferredTargetDeviceList);
            }
        } else if (type.equals("SINGLE_DEVICE")) {
            // A single device target is cached as a one-element list.
            _preferredDeviceList = new String[]{id};
        } else {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(NLS.bind(LogMessages.unknownTargetType, type));
            }
        }
    }

    /**
     * Handle a service error event if necessary. If the error follows a call
     * to store devices on the TAS and reports an unsupported device, the
     * corresponding endpoint is removed from the list of new endpoints and the
     * public event is updated.
     *
     * @param serviceErrorEvent The receieved {@link ServiceErrorEvent}.
     * @param publicEvent       The public service error event to update.
     */
    void handleServiceErrorEvent(ServiceErrorEvent serviceErrorEvent,
            com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent publicEvent) {
        if (_storeDevicesCalled) {
            // Remove the corresponding endpoint, if found.
            if (serviceErrorEvent.getReasonCode() == 39) {
                _storeDevicesCalled = false;
                EndpointDescriptor ed = EndpointManager.getEndpointForAddressUri(serviceErrorEvent.getReason());
                if (ed != null) {
                    _endpoints.remove(ed);
                }
                publicEvent.setReason("UNSUPPORTED_SUT_ENDPOINT");
                publicEvent.setAddressUri(serviceErrorEvent.getReason());
                publicEvent.setSeverity("severe");
            }
        }
    }

    /**
     * Return a boolean value that indicates whether the specified
     * {@link NamedDeviceList} instance matches the specified
     * {@link SUTEndpointCondition}.
     *
     * @param namedDeviceList      the {@link NamedDeviceList} instance.
     * @param condition            the {@link SUTEndpointCondition} instance.
     * @param isOfflineConsidtions if offline rules processing
     * @return <code>true</code> if there is a match.
     */
    private boolean isDeviceListEqual(NamedDeviceList namedDeviceList, SUTEndpointCondition condition, boolean isOfflineConsidtions) {
        return Arrays.equals(namedDeviceList.getDeviceList(),
                getDeviceList(condition, isOfflineConsidtions));
    }

    /**
     * Determine if the stored device list is valid.
     *
     * @param deviceList A list of device IDs.
     * @return <code>true</code> if the list has one to four items and each
     * item is the {@link Device#getId()} value of a known device or the
     * queue device.
     */
    private boolean isDeviceListValid(String[] deviceList) {
        // One to four entries are allowed, matching the four roles in doCreateDefaultCondition.
        if (deviceList == null || deviceList.length <= 0 ||
            deviceList.length > 4) {
            return false;
        }

        for (String deviceId : deviceList) {
            if (getDevice(deviceId) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determine if the {@link EndpointCondition} instance is a SUT condition.
     *
     * @param ec The {@link EndpointCondition} instance.
     * @return <code>true</code> if the condition is an enabled SUT condition.
     */
    private boolean isSutCondition(EndpointCondition ec) {
        if (ec instanceof SUTEndpointCondition && ((SUTEndpointCondition) ec).isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Replace 'queue' with 'softphone' in the specified address URI, if it
     * exists and is defined for the queue device.
     *
     * @param addressUri A 'tel' URI.
     * @return The {@link #getSoftphoneAddressUri()} value, otherwise
     * the original string.
     */
    String replaceQueueWithSoftphone(String addressUri) {
        // Only a match with the queue number is replaced, and only when a softphone exists to
        // replace it with.
        if (addressUri != null && _queueDevice != null &&
            _softphoneDevice != null && STIUtil.isSameAddress(addressUri, _queueDevice.getNumber())) {
            return getSoftphoneAddressUri();
        }
        return addressUri;
    }

    /**
     * Resets permanent rule
     */
    void resetPermanentRule() {

        /* Reset the default SUTEndpointCondition to the assigned number
         * endpoint and store its device lists.
         */

        EndpointDescriptor assignedNumberEndpoint = _assignedNumberEndpoint;
        if (assignedNumberEndpoint != null) {
            SUTEndpointCondition permanentCondition =
                (SUTEndpointCondition) EndpointManager.getCondition("SUT_DEFAULT_EC");
            if (permanentCondition != null) {
                // With the preference set and a computer endpoint present, the default rule
                // prefers the computer with the assigned number as alternate; otherwise the
                // assigned number alone.
                if (Activator.getDefault().getPluginPreferences().getBoolean("addComputerToDefaultRule")
                        && EndpointManager.getComputerEndpoint() != null) {
                    permanentCondition.setPreferredEndpoint(EndpointManager.getComputerEndpoint().getKey());
                    permanentCondition.setAlternateEndpoint(assignedNumberEndpoint.getKey());
                } else {
                    permanentCondition.setPreferredEndpoint(assignedNumberEndpoint.getKey());
                    permanentCondition.setAlternateEndpoint(null);
                }
                permanentCondition.setNoAnswerEndpointKey(null);
                permanentCondition.setNoAnswerEndpointKey2(null);

                // Create the preferred and default device lists.
                setPreferredAndDefaultTargets(permanentCondition);
            }
        }
    }

    /**
     * Store all known devices and endpoint preferences on the TAS in a
     * background job.
     */
    void saveEndpoints(List list) throws TelephonyServiceException {
        // Saves are ignored until endpoints were requested and devices received, since device
        // conversion needs the TAS data.
        if (_getEndpointsCalled && !_devices.isEmpty()) {
            addNewEndpoints();
            _saveRulesAfterReceivingDevices = true;

            synchronized (this) {
                // At most one store job is pending; later calls while it exists only set the save
                // flag and add endpoints.
                if (_storeDevicesJob == null) {
                    // Create and run the job to store devices if necessary.
                    _storeDevicesJob = new Job("SUTStoreDevicesJob") {
                        protected IStatus run(IProgressMonitor monitor) {
                            storeDevicesOnTAS();

                            // Reset the job so that a new one can be scheduled.
                            synchronized (this)
                            {
                                _storeDevicesJob = null;
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    _storeDevicesJob.schedule();
                }
            }
        } else {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Ignoring saveEndpoints because no devices have been received from the TAS");
            }
        }
    }

    /**
     * Return the {@link List} of obsolete endpoints in the specified list.
     *
     * @return The {@link List} of obsolete endpoints.
     */
    synchronized List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> endpoints)
            throws TelephonyServiceException {
        ArrayList<EndpointDescriptor> obsoleteEndpoints = new ArrayList<EndpointDescriptor>(endpoints.size());

        // Before the first device list, no endpoint is reported obsolete, since _validEndpointKeys
        // is still empty.
        if (_initialDeviceListReceived.get()) {
            for (EndpointDescriptor ed : endpoints) {
                // Do not auto-update non-SUT endpoints.
                if (isSupportedEndpoint(ed)) {
                    String endpointKey = ed.getKey();
                    if (!isValidEndpoint(endpointKey)) {
                        obsoleteEndpoints.add(ed);
                        if (_logger.isLoggable(Level.FINE)) {
                            _logger.fine(NLS.bind(LogMessages.removingObsoleteEndpooint,
                                    new String[]{
                                            ed.getLabel(),
                                            ed.getAddressUri(),
                                            endpointKey
                                    }));
                        }
                    }
                }
            }
        } else if (_logger.isLoggable(Level.WARNING)) {
            _logger.warning(LogMessages.filterDevicesCalledEarly);
        }
        return obsoleteEndpoints;
    }

    /**
     * Create endpoints from the array of {@link Device} instances
     * retrieved from the TAS and save the rules if a device ID changed.
     */
    private void createDeviceListEndpoints() {
        // If new endpoints are ready to be created, create new devices from
        // the current devices list.
        if (_initialDeviceListReceived.get() && !_devices.isEmpty()) {
            try {
                for (Iterator<Device> i = _devices.iterator(); i.hasNext(); ) {
                    Device device = i.next();
                    if (device == null) {
                        continue;
                    }
                    if (!device.isQueue() && !device.isSoftphone()) {
                        EndpointDescriptor ed = addEndpointForDevice(device);
                        // addEndpointForDevice returns null only for softphone and queue devices,
                        // which the check above excludes.
                        String keyWithoutDevice = ed.getKey();

                        // Add the key to the list of valid endpoints.
                        _validEndpointKeys.add(keyWithoutDevice);

                        // Detect the condition where an endpoint is added with
                        // a new device ID.
                        String oldDeviceId = _oldDeviceIds.get(keyWithoutDevice);
                        // A changed device id for an existing endpoint key forces rules to be
                        // saved so the TAS device lists use the new id.
                        if (oldDeviceId != null && !oldDeviceId.equals(device.getId())) {
                            _saveRulesAfterReceivingDevices = true;
                        }
                    }
                }
            } catch (Exception ex) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.log(Level.WARNING, LogMessages.unexpectedException, ex);
                }
            }
            // The flag is cleared before saving so one save covers both this check and any pending
            // saveEndpoints request.
            if (_saveRulesAfterReceivingDevices) {
                _saveRulesAfterReceivingDevices = false;
                STICallServiceProvider.getInstance().saveRules();
            }
        }
    }

    /**
     * Store the specified named device list on the TAS.
     *
     * @param namedDeviceList The new or updated named device list.
     */
    private void setNamedDeviceList(NamedDeviceList namedDeviceList) {
        if (namedDeviceList != null) {
            // Do not call setNamedDeviceList if the device list is empty
            if (namedDeviceList.getDeviceList().length > 0) {
                try {
                    Integer requestId = getStiService().setNamedDeviceList(namedDeviceList);
                    _setNamedDeviceRequests.put(requestId, namedDeviceList);
                } catch (TelephonyServiceException ex) {
                    if (_logger.isLoggable(Level.WARNING)) {
                        _logger.log(Level.WARNING, LogMessages.cannotSetNamedDeviceList, ex);
                    }
                }
            }
        }
    }

    /**
     * Create the preferred and default device lists for the specified condition.
     *
     * @param condition the {@link SUTEndpointCondition} instance with preferred and default targets.
     * @return <code>true</code> if a device list was stored.
     */
    private boolean setPreferredAndDefaultTargets(SUTEndpointCondition condition) {
        boolean result = false;
        if (condition != null) {
            if (createNamedDeviceList(condition, false) != null) {
                result = true;
            }
            if (createNamedDeviceList(condition, true) != null) {
                result = true;
            }
        }
        return result;
    }

    /*
     * Set the SUT preferred endpoint and store the preferred device list on the TAS.
     * Returns 1 if the preferred device list was stored after a manual change,
     * 2 if the rules must be saved, otherwise 0.
     */
    int setPreferredEndpoint(EndpointDescriptor preferredEndpoint,
                             EndpointDescriptor noAnswerEndpoint,
                             boolean preferredEndpointChangedManually)
            throws TelephonyServiceException {

        // Automatic calls rebuild the preferred list from the default condition once, or after a
        // manual change; returning 2 tells the caller the manual change must be undone by saving
        // rules.
        if (!preferredEndpointChangedManually) {
            if (_preferredEndpointChangedManually || !_setPreferredEndpointCalled) {
                EndpointCondition condition = EndpointManager.getCondition("SUT_DEFAULT_EC");
                if (condition != null) {
                    // Reset the preferred device list from the default condition.
                    _setPreferredEndpointCalled = true;
                    createNamedDeviceList((SUTEndpointCondition) condition, false);
                }
                if (_preferredEndpointChangedManually) {
                    _preferredEndpointChangedManually = false;
                    // Return an indication that the caller must save rules to
                    // resynch the preferred endpoint.
                    return 2;
                }
            }
            return 0;
        }
        _preferredEndpointChangedManually = true;

        // Get the preferred endpoint based on the current endpoint manager
        // state.
        String[] newDeviceList = null;
        if (preferredEndpoint.isComputer()) {
            // Route to the queue, followed by the no-answer device if any.
            if (_queueDevice == null ||
                _queueDevice.getId() == null ||
                _queueDevice.getId().length() == 0) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.warning(LogMessages.setPreferredEndpointMissingQueue);
                }
                return 0;
            } else if (noAnswerEndpoint == null) {
                // Use the queue.
                newDeviceList = new String[]{_queueDevice.getId()};
            } else {
                Device noAnswerDevice = convertEndpointDescriptorToDevice(
                        noAnswerEndpoint);
                // Use both queue and the alternative.
                newDeviceList = new String[]{_queueDevice.getId(), noAnswerDevice.getId()};
            }
        } else {
            // Use the device of the preferred endpoint.
            Device preferredDevice = convertEndpointDescriptorToDevice(
                    preferredEndpoint);
            newDeviceList = new String[]{preferredDevice.getId()};
        }

        NamedDeviceList preferredTargetDeviceList =
                getNamedDeviceList("preferredDeviceNameList");
        if (preferredTargetDeviceList == null) {
            // A new list has an empty id until handleNamedDeviceListSet supplies the TAS id.
            preferredTargetDeviceList = new NamedDeviceListImpl("",
                    "preferredDeviceNameList", newDeviceList);
        } else {
            ((NamedDeviceListImpl) preferredTargetDeviceList).
                    setDeviceList(newDeviceList);
        }
        setNamedDeviceList(preferredTargetDeviceList);
        return 1;
    }

    /**
     * Store devices on the TAS. This method is called from the job
     * scheduled by {@link #saveEndpoints(List)}.
     */
    void storeDevicesOnTAS() {
        // We want a complete list of all endpoints.
        List endpoints = EndpointManager.getEndpoints();
        List<Device> newDevices = new ArrayList<Device>();
        for (Iterator it = endpoints.iterator(); it.hasNext(); ) {
            EndpointDescriptor endpoint = (EndpointDescriptor) it.next();

            // Do not store Computer endpoints or non-SUT endpoints.
            if (!endpoint.isComputer() && isSupportedEndpoint(endpoint)) {
                Device newDevice = convertEndpointDescriptorToDevice(endpoint);
                if (newDevice != null) {
                    newDevices.add(newDevice);
                }
            }
        }

        // Add the softphone and queue devices at the end of the list.
        if (_softphoneDevice != null) {
            int softphoneRNASeconds = TelephonyCoreUtil.getSutSoftphoneRingNoAnswerSeconds();
            if (softphoneRNASeconds > 0) {
                ((DeviceInternal) _softphoneDevice).setRingNoAnswerTimeout(softphoneRNASeconds + 4);
                if (_queueDevice != null) {
                    ((DeviceInternal) _queueDevice).setRingNoAnswerTimeout(softphoneRNASeconds + 4);
                }
            }
            newDevices.add(_softphoneDevice);
        }
        if (_queueDevice != null) {
            newDevices.add(_queueDevice);
        }

        if (!newDevices.isEmpty()) {
            if (_logger.isLoggable(Level.FINE)) {
                for (int i = 0; i < newDevices.size(); i++) {
                    _logger.fine(NLS.bind(LogMessages.savingDevice,
                            new Object[]{Integer.valueOf(i), getDeviceInfo(newDevices.get(i))}));
                }
            }

            // Store the updated device list on the TAS.
            try {
                getStiService().setDeviceList(newDevices.toArray(new Device[newDevices.size()]));

                // Remember the store so that a following service error can be matched to it.
                _storeDevicesCalled = true;
            } catch (Exception ex) {
                if (_logger.isLoggable(Level.SEVERE)) {
                    _logger.log(Level.SEVERE, LogMessages.unexpectedException, ex);
                }
            }
        } else if (_logger.isLoggable(Level.WARNING)) {
            _logger.warning(LogMessages.emptyDeviceList);
        }
    }

    /**
     * Determine if the the specified {@link EndpointDescriptor} instance is supported.
     *
     * @param endpoint The {@link EndpointDescriptor} instance.
     * @return <code>true</code> if supported.
     */
    private boolean isSupportedEndpoint(EndpointDescriptor endpoint) {
        // Skip non-SUT endpoints.
        if (((EndpointDescriptorInternal) endpoint).isNonSutEndpoint()) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(NLS.bind(LogMessages.skippingNonSutEndpoint,
                        new String[]{
                                endpoint.getLabel(),
                                endpoint.getAddressUri(),
                                endpoint.getKey()
                        }));
            }
            return false;
        }
        return true;
    }

    /**
     * Determine if the specified {@link EndpointDescriptor#getKey()} value is
     * for a valid endpoint.
     *
     * @param key The {@link EndpointDescriptor#getKey()} value.
     * @return <code>true</code> if th endpoint is valid.
     */
    private boolean isValidEndpoint(String key) {
        // Proxy computer endpoints are always valid.
        if (EndpointManagerInternal.isProxyComputerEndpointKey(key) ||
            _validEndpointKeys.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * Get the {@link Device} instance that can be used to create an emergency endpoint
     * or rule.
     *
     * @return a {@link Device} instance or <code>null</code> if a valid device is not available
     */
    private Device getDefaultDevice() {
        // The assigned endpoint key is tried as a device id first; failing that, the first
        // assigned device in TAS order that is not softphone, voicemail, queue or ONS is used.
        Device defaultDevice = null;
        if (_assignedNumberEndpoint != null) {
            defaultDevice = getDevice(_assignedNumberEndpoint.getKey());
        }

        if (defaultDevice == null) {  // If we cannot find assignedNumber then use first device that qualifies.
            if (!_devices.isEmpty()) {
                for (Iterator iterator = _devices.iterator(); iterator.hasNext(); ) {
                    Device device = (Device) iterator.next();
                    if (!device.isAssigned()) {
                        continue;
                    }
                    if (device.isSoftphone() || device.isVoicemail() || device.isQueue() || device.isONS()) {
                        continue;
                    }
                    defaultDevice = device;

                    break;
                }
            }
        }

        return defaultDevice;
    }
}
