package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Defines the configuration property names for the STI service.
 */
public interface STIServiceConstants {

	/**
	 * Values of this group name the kind of call target, a single device or a named list of
	 * devices, rather than configuration property names.
	 */
	public static final String TARGET_DEVICE = "SINGLE_DEVICE";
	/**
	 * The string value differs from the constant name, so callers must compare against the value
	 * and not the identifier.
	 */
	public static final String TARGET_NAMED_DEVICE_LIST = "NAMED_DEVICE_LIST";
	/**
	 * A queue target uses its own list value, which is distinct from an ordinary named device
	 * list.
	 */
	public static final String QUEUE_TARGET_NAMED_DEVICE_LIST = "QUEUE_TARGET_LIST";

	/** the message queue time out in seconds */
	public static final String CONFIG_QUEUE_TIMEOUT = "STIQueueTimeoutDefault";
	
	/**
	 * Configuration key whose value is read from the service configuration; the constant holds
	 * only the key name.
	 */
	public static final String CONFIG_USE_ALTERNATE_ID = "STIUseAlternateId";
	
	/** the name of the message queue panel in <TAS>\servers\<Application> */
	public static final String CONFIG_QUEUE_NUMBER = "STIQueueNumber";

	/** 
	 * the prefix to add to the panel name to find the "Device" that is being monitored 
	 * by call center software
	 */
	public static final String CONFIG_QUEUE_PREFIX = "STIQueuePrefix";
	
	/** if set to non-zero, then the device numbers for softphones will be prefixed with this configured value */
	public static final String CONFIG_SOFTPHONE_PREFIX = "SoftphonePrefix";

	/**
	 * Server-side key for the SIP proxy; the value reaches clients under CLIENT_CONFIG_SIP_PROXY,
	 * which has its own key.
	 */
	public static final String CONFIG_SIP_PROXY = "SIPProxy";
		
	/**
	 * Server-side keys for SIP registration expiration and keep-alive; clients see these under the
	 * "sti-" prefixed names instead.
	 */
	public static final String CONFIG_SIP_EXPIRATION = "SIPRegistrationExpiration";
	/**
	 * Key name differs from its client counterpart "sti-SoftphoneKeepalive", so the two cannot be
	 * used interchangeably.
	 */
	public static final String CONFIG_SIP_KEEPALIVE = "SIPKeepAlive";
	
	/** 
	 * Partial or complete Global Number Format prefix for replacement string 
	 * with callerID to invoke client placeCall of NNP and National numbers.
	 */
	public static final String CONFIG_GNF_PREFIX_REPLACEMENT = "STIGNFPrefixReplacement";

	/**
	 * Server-side default ring-no-answer timeout key; the client receives it as
	 * CLIENT_CONFIG_DEFAULT_RNA_TIMEOUT.
	 */
	public static final String CONFIG_DEFAULT_RNA_TIMEOUT = "STIDefaultRNATimeout";

	/**
	 * Server-side certificate key for the SIP proxy, paired with CLIENT_CONFIG_SIP_PROXY_CERT on
	 * the client side.
	 */
	public static final String CONFIG_SIP_PROXY_CERT = "SIPProxyCert";

	/**
	 * If true the Sametime server will reserve agents by seizing the agent queue panel to prevent 
	 * collisions with other members of the team. This will happen
	 * whether or not the device manager is enabled. If false it will do it whether the user is 
	 * available or not.
	 */
	public static final String CONFIG_SERVER_QUEUE_MANAGEMENT = "STIServerQueueManagement";

	/** 
	 * If true then insert a workflow stage between provisioning and activating the subscription. This
	 * stage makes it possible to debug issues with a stored procedure.
	 */
	public static final String CONFIG_SERIAL_PROVISIONING_WORKFLOW = "STISerialProvisioningWorkflow";

	/**
	 * List the fully qualified class name of a class that implements the ConferenceServiceSelector 
	 * interface. This class will be created and passed through the conference-related provisioning 
	 * workflows and be asked to select the name of a single conference service. This can be used 
	 * for load balancing on the Sametime server.
	 */
	public static final String CONFIG_CONFERENCE_SERVICE_SELECTOR = "STIConferenceServiceSelector";

	/**
	 * Configuration key that names a participant count selector; it sits next to the conference
	 * service selector key.
	 */
	public static final String CONFIG_PARTICIPANT_COUNT_SELECTOR = "STIParticipantCountSelector";

	/**
	 * if set to non-zero, then the device numbers for desk phones will be prefixed with this configured 
	 * value. This only affects new assignments, not existing assignments. Cannot be active at the same 
	 * time as ONS prefixing
	 */
	public static final String CONFIG_DESKPHONE_PREFIX = "DeskphonePrefix";
	
	/**
	 * if true, then the ONS for Softphones remapped to a ONS notation alias of the assigned number for
	 * that device if the ONS is part of the range of ONS numbers for the telephone service. 
	 */
	public static final String CONFIG_ONS_REMAP_SOFTPHONE = "STIOnsRemapSoftphone";

	/**
	 * if true, then the ONS for Deskphones remapped to a ONS notation alias of the assigned number for
	 * that device if the ONS is part of the range of ONS numbers for the telephone service. 
	 */
	public static final String CONFIG_ONS_REMAP_DESKPHONE = "STIOnsRemapDeskphone";

	/**
	 * Controls whether the Deskphone auto-provision is enabled when the user connects to the Sametime Server using the S360 Client.
	 */
	public static final String CONFIG_AUTO_PROVISION_DESKPHONE = "STIAutoProvisionDeskphone";


	/**
	 * Controls whether the Softphone auto-provision is enabled when the user connects to the Sametime Server using the S360 Client.
	 */
	public static final String CONFIG_AUTO_PROVISION_SOFTPHONE = "STIAutoProvisionSoftphone";

	/** the prefix for associated devices */
	public static final String CONFIG_ASSOCIATED_DEVICE_PREFIX = "STIAssociatedDevicePrefix";	

	/** the name of the telephony server application */
	public static final String CONFIG_TELEPHONY_SA = "STIServerApplicationName";

	/**
	 * Key that turns the presence adapter on or off.
	 */
	public static final String CONFIG_ENABLE_PA = "STIEnablePresenceAdapter";

	/**
	 * Key that controls whether users are monitored.
	 */
	public static final String CONFIG_MONITOR_USERS = "STIMonitorUsers";
	
	/**
	 * If true then use the old version of the modifyDevice workflow that uses distinct 
	 * provision and activate stages, otherwise (when false) it uses the new 
	 * orchestration workflow provisionerActivateDevices
	 */
	public static final String CONFIG_ENABLE_MODIFY_DEVICE_WORKFLOW = "STIEnableModifyDeviceWorkflow";

	/**
	 * Key that disables the call target workflow; its sense is negative, so true turns the
	 * workflow off.
	 */
	public static final String CONFIG_DISABLE_CALL_TARGET_WORKFLOW = "STIDisableCallTargetWorkflow";

	/**
	 * Key that holds a URI for the user info provider.
	 */
	public static final String CONFIG_USER_INFO_PROVIDER_URI = "STIUserInfoProviderUri";
	
	/**
	 * Negative-sense key: true disables the automatic resync of devices.
	 */
	public static final String CONFIG_DISABLE_AUTOMATIC_RESYNC_DEVICES = "STIDisableAutomaticResyncDevices";

	/** the length of time new devices are cached after being queried or when devices change in TAS */
	public static final String CONFIG_DEVICE_CACHE_DURATION = "STIDeviceCacheDuration";

	/**
	 * if set to non-zero, then the notion of multiple for multiple oneNumberSequence numbers will be remapped 
	 * to a one number notion with multiple devices. 
	 */
	public static final String CONFIG_ONS_TO_OND_REMAP = "STIOnsToOndRemap";
	
	/**
	 * the type of list is camelcase with a space "Events", "Commands", "All"
	 */
	public static final String CONFIG_USE_DYNAMIC_PROXY_FOR_BCOM_LISTENER = "STIUseDynamicProxyForBComListener";

	/** This makes it possible to locally modify the display number of an assigned device */
	public static final String CONFIG_OVERRIDE_ASSIGNED_DEVICE_DISPLAY_NUMBER = "STIOverrideAssignedDeviceDisplayNumber";

	/**
	 * Key that sets how many times dropping a call is retried.
	 */
	public static final String CONFIG_DROP_CALL_RETRY_COUNT = "STIDropCallRetryCount";

	/* By default, unified numbers are assumed to be global number format. Set this property to change this */
	public static final String CONFIG_UNIFIED_NUMBERS_ARE_GNF_BY_DEFAULT = "STIUnifiedNumbersAreGNFByDefault";
	/**
	 * Key for numbers of mixed format; it sits beside the key for the global number format
	 * default.
	 */
	public static final String CONFIG_UNIFIED_NUMBERS_ARE_MIXED = "STIUnifiedNumbersAreMixed";

	/** When set to true, authentication to validate SIP Header is a strict match to user to whom the SIP client is connected */
	public static final String CONFIG_FORCE_STRICT_CLIENT_AUTHENTICATION = "STIForceStrictClientAuthentication";
	/** When set to true, authentication will be performed even if the number is in global format */
	public static final String CONFIG_CLIENT_AUTHORIZATION_IN_GNF = "STIClientAuthorizationInGNF";

	/** When true will create a meet-me conference if no conference is provisioned for a user with a call center provisioning request */
	public static final String CONFIG_PROVISIONING_CREATE_MEETME_CONFERENCE = "STIProvisioningCreateMeetmeConference";
	/** 
	 * Controls whether the Telephone Service enables CAC feature. 
	 */
	public static final String CONFIG_ENABLE_CAC = "STIEnableCAC";	

	/**
	 * CAC, Call Admission Control, must be enabled in TAS admin. The Telephony Service can try and enforce
	 * the appropriate CAC policy using mobile rules documents
	 */
	public static final String CONFIG_CAC_POLICY = "STICACPolicyFile";

	/**
	 * This tells the Telephony Service that it can set mobile rules in the TAS. This does NOT necessarily
	 * mean that mobile rules will actually be set in TAS, because the intersection of this property and the
	 * TAS server-level property "allowMobileRules" must be true. The Telephony Service checks clients to see
	 * which ones can accept mobile rules at sign-on, and if none of them can support these rules then they 
	 * won't be set.
	 */
	public static final String CONFIG_MOBILE_RULES_SUPPORTED = "STIMobileRulesSupported";
	
	/**
	 * Overrides the default version of the "Telephony Application Server".
	 */
	public static final String CONFIG_TAS_VERSION = "STITASVersion";

	/**
	 * Controls the display of the telephony RNA timeout on TAS settings.
	 * If enabled, the RNA timeout on the call set in the TAS is adjusted to be lower than the RNA timeout
	 * on the softphone. TAS alerts until DISCONNECTED instead of NOANSWER which makes it possible to react to 
	 * the period between NOANSWER and DISCONNECTED. DISCONNECTED is higher than RNA.
	 */
	public static final String CONFIG_DEVICE_RNA_DISPLAY_ADJUSTMENT = "STIDeviceRNADisplayAdjustment";

	// properties that can be specified in the clientConfigurationData key of the accountResponse

	public static final String CLIENT_INFO_IP = "sti-IpAddress";
	/**
	 * Keys from here on carry the "sti-" prefix and are sent to the client inside the account
	 * response, separately from the server configuration keys above.
	 */
	public static final String CLIENT_CONFIG_SIP_PROXY = "sti-SIPProxy";
	/**
	 * Certificate for the SIP proxy as sent to the client.
	 */
	public static final String CLIENT_CONFIG_SIP_PROXY_CERT = "sti-SIPProxyCert";
	/**
	 * Hash for the SIP proxy as sent to the client; there is no matching server-side key in this
	 * interface.
	 */
	public static final String CLIENT_CONFIG_SIP_PROXY_HASH = "sti-SIPProxyHash";
	/**
	 * Maximum conference participants as sent to the client; the server-side key is
	 * CONFERENCE_MAXIMUM_CONFERENCE_PARTICIPANTS.
	 */
	public static final String CLIENT_CONFIG_MAXIMUM_CONFERENCE_PARTICIPANTS = "sti-MaximumConferenceParticipants"; 
	/**
	 * Softphone prefix as sent to the client, mirroring CONFIG_SOFTPHONE_PREFIX.
	 */
	public static final String CLIENT_CONFIG_SOFTPHONE_PREFIX = "sti-SoftphonePrefix";
	/**
	 * Softphone registration as sent to the client; there is no matching "STI" configuration key
	 * in this interface.
	 */
	public static final String CLIENT_CONFIG_SIP_REGISTRATION = "sti-SoftphoneRegistration";
	/**
	 * Client-side expiration key; its value ends in "SoftphoneExpiration", while the server key
	 * ends in "SIPRegistrationExpiration".
	 */
	public static final String CLIENT_CONFIG_SIP_EXPIRATION = "sti-SoftphoneExpiration";
	/**
	 * Note the lowercase "alive" in the value; it must match the exact string the client expects.
	 */
	public static final String CLIENT_CONFIG_SIP_KEEPALIVE = "sti-SoftphoneKeepalive";
	/**
	 * The client key for the unified number is literally "sti-ONS".
	 */
	public static final String CLIENT_CONFIG_UNIFIED_NUMBER = "sti-ONS";
	
	/**
	 * Unlike its neighbours, this client key has no "CONFIG" in its constant name, but its value
	 * still uses the "sti-" prefix.
	 */
	public static final String CLIENT_GNF_PREFIX_REPLACEMENT = "sti-GNFPrefixReplacement";
	/**
	 * Default RNA timeout as sent to the client.
	 */
	public static final String CLIENT_CONFIG_DEFAULT_RNA_TIMEOUT = "sti-DefaultRNATimeout";
	
	/**
	 * Client time zone.
	 */
	public static final String CLIENT_CONFIG_TIMEZONE = "sti-Timezone";

	/**
	 * Device cache duration as sent to the client, mirroring CONFIG_DEVICE_CACHE_DURATION.
	 */
	public static final String CLIENT_CONFIG_DEVICE_CACHE_DURATION = "sti-DeviceCacheDuration";

	/** property to support SIP phones communicating with the Sametime server */
	public static final String CLIENT_CONFIG_AUTHENTICATION_HEADER_USERNAME = "sti-AuthenticationHeaderUsername";

	/**
	 * use this property to inform the client what type of mobile rules the server supports.
	 * The use case is for when you want to set mobile rules at the TAS for 
	 * call admission control
	 */
	public static final String CLIENT_CONFIG_MOBILE_RULES_SUPPORTED = "sti-MobileRulesSupported";

	/**
	 * TAS version as sent to the client, mirroring CONFIG_TAS_VERSION.
	 */
	public static final String CLIENT_CONFIG_TAS_VERSION = "sti-TASVersion";
	/**
	 * Key under which the capability names listed at the end of this interface are sent to the
	 * client.
	 */
	public static final String CLIENT_CONFIG_CAPABILITIES = "sti-Capabilities";
	/**
	 * RNA display adjustment as sent to the client, mirroring
	 * CONFIG_DEVICE_RNA_DISPLAY_ADJUSTMENT.
	 */
	public static final String CLIENT_CONFIG_DEVICE_RNA_DISPLAY_ADJUSTMENT = "sti-DeviceRNADisplayAdjustment";

	// call history properties
	public static final String STI_CALL_HISTORY_ENABLED = "STICallHistoryEnabled";
	/**
	 * Keys for the call history data access, monitor and dispatcher parts.
	 */
	public static final String STI_CALL_HISTORY_DATA_ACCESS = "STICallHistoryDataAccess";
	public static final String STI_CALL_HISTORY_MONITOR = "STICallHistoryMonitor";
	/**
	 * Upper bound on the number of call history logs kept.
	 */
	public static final String STI_CALL_HISTORY_MAX_LOGS = "STICallHistoryMaxLogs";	
	public static final String STI_CALL_HISTORY_DISPATCHER = "STICallHistoryDispatcher";
	/**
	 * Thread count for the call history dispatcher; the value is read as text, so a parse is
	 * needed before use.
	 */
	public static final String STI_CALL_HISTORY_DISPATCHER_THREADS = "STICallHistoryDispatcherThreadCount";
	
	// conference properties

	public static final String CONFERENCE_MAXIMUM_CONFERENCE_PARTICIPANTS = "STIMaximumConferenceParticipants";
	/**
	 * A limit set apart from the participant maximum, which constrains how high the maximum may be
	 * configured.
	 */
	public static final String CONFERENCE_MAXIMUM_CONFERENCE_PARTICIPANTS_LIMIT = "STIMaximumConferenceParticipantsLimit";
	/**
	 * The type of conference mode is camelcase (ThreePcc, LocalConference, Callout, ...)
	 */
	public static final String CONFERENCE_CALL_OUT_MODE = "STICallOutMode";
	/**
	 * Conference behaviour flags; each value is an "STI"-prefixed configuration key.
	 */
	public static final String CONFERENCE_MUST_RECORD_NAME = "STIMustRecordName";
	public static final String CONFERENCE_FORCE_UNIFIED_NUMBER = "STIForceUnifiedNumber";
	public static final String CONFERENCE_WATCH_PARTICIPANTS = "STIWatchConferenceParticipants";
	public static final String CONFERENCE_STOP_WHEN_MODERATOR_LEAVES = "STIStopWhenModeratorLeaves";
	public static final String CONFERENCE_DIAL_WHEN_MODERATOR_ACCEPTS = "STIDialWhenModeratorAccepts";
	public static final String CONFERENCE_FIRE_USER_LEFT_TO_DISCONNECTING_USER = "STIFireUserLeftToDisconnectingUser";
	public static final String CONFERENCE_LEADER_ACTIVATION = "STILeaderActivation";
	public static final String CONFERENCE_MEETME_LEADER_ACTIVATION = "STIMeetmeLeaderActivation";
	public static final String CONFERENCE_ACTIVE_SPEAKER_NOTIFICATION = "STIActiveSpeakerNotification";
	public static final String CONFERENCE_ACTIVE_STATE = "STIConferenceActiveState";
	public static final String CONFERENCE_INACTIVE_STATE = "STIConferenceInactiveState";
	public static final String CONFERENCE_MUTE_OTHERS_PROHIBITED = "STIConferenceMuteOthersProhibited";
	public static final String CONFERENCE_TYPE_MEETME = "STIConferenceTypeMeetme";
	public static final String CONFERENCE_MUTE_LOCK = "STIConferenceMuteLock";
	public static final String CONFERENCE_DISPATCH_ALL_EVENTS = "STIConferenceDispatchAllEvents";
	public static final String CONFERENCE_NOTIFY_DIALLED_IN = "STIConferenceNotifyDialledIn";
	public static final String CONFERENCE_DEVICES = "STIConferenceDevices";
	public static final String CONFERENCE_QUEUE_JOIN = "STIConferenceQueueJoin";
	public static final String CONFERENCE_QUEUE_SINGLE_STEP = "STIConferenceQueueSingleStep";

	/**
	 * Defaults are kept as strings so they can be passed straight to Properties.getProperty as
	 * fallbacks; for example, a missing participant maximum reads as "6".
	 */
	public static final String DEFAULT_PARTICIPANTS = "6";
	public static final String DEFAULT_MUTE_LOCK = "false";
	public static final String DEFAULT_ACTIVE_SPEAKER_NOTIFICATION = "true";

	/** if true, then the hang up logic for softphones will also disconnect conferences */ 
	public static final String CLEAN_DISCONNECTED_SOFTPHONE_CALLS = "CleanDisconnectedSoftphoneCalls";

	/**
	 * Literal used when comparing configuration values as strings; the comparison is
	 * case-sensitive unless the caller uses equalsIgnoreCase.
	 */
	public static final String TRUE = "true";

	/** default for whether a meet-me conference is created when provisioning */
	public static final String DEFAULT_PROVISIONING_CREATE_MEETME_CONFERENCE = "false";

	/** XCon APIs introduce new capabilities */
	/** Merge all calls for a single line to one TAS call **/
	public static final String CAPABILITY_MERGE_CALLS = "mergeCalls";
	/** This TAS is capable of forwarding 3pcc calls **/
	public static final String CAPABILITY_FORWARD = "redirectIncomingCall";
	/** This TAS can support offline rules **/
	public static final String CAPABILITY_OFFINE_RULES = "offlineRules";
	/** This TAS can mute participants **/
	public static final String CAPABILITY_MUTE_OTHERS = "muteParticipant";
	/** This TAS can silence participants **/
	public static final String CAPABILITY_SILENCE_OTHERS = "silenceParticipant";
	/** This TAS can mute the conference **/
	public static final String CAPABILITY_MUTE_CONFERENCE = "muteCall";
	/** This TAS can lock the conference **/
	public static final String CAPABILITY_LOCK_CONFERENCE = "lockCall";
	/** This TAS can answer on a unified number **/
	public static final String CAPABILITY_ANSWER_UN = "answerUnifiedNumber";
	/** This TAS supports a new version of the mobile rules document that supports the new 3pcc commands **/
	public static final String CAPABILITY_RULES_XML_SUPPORTED = "rulesXmlSupported";
	/** This TAS supports the holdResume 3pcc APIs **/
	public static final String CAPABILITY_3PCC_HOLD_RESUME = "3pccHoldResume";

}
