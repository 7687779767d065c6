/*
 * Supplies log message patterns as public static String fields that Eclipse NLS fills from the
 * logmessages properties bundle when the class initializes. Each field's value is the bundle entry
 * whose key equals the field name. Callers such as SUTUserManager pass a field to
 * MessageFormat.format with its arguments and log the result. The class keeps no other state and
 * cannot be instantiated.
 */
package com.ibm.collaboration.realtime.telephony.sti.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS
{
    /**
     * Base name of the properties bundle, resolved through the class loader; the trailing marker
     * keeps Eclipse tooling from flagging this literal as text that needs translating.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.telephony.sti.strings.logmessages"; //$NON-NLS-1$

    /**
     * Every field must stay public, static and of type String, with a name that matches a bundle
     * key exactly, because NLS assigns values by reflecting on field names; renaming a field
     * without renaming its key leaves the field holding NLS's missing-message text instead of the
     * pattern.
     */
    public static String answerCallError;
    public static String callEventDetails;
    public static String cannotAddParticipant;
    public static String cannotApplyLocationRuleSet;
    public static String cannotApplyRule;
    public static String cannotApplyRuleSet;
    public static String cannotClearRules;
    public static String cannotConvertNullEndpoint;
    public static String cannotConvertNonPhoneEndpoint;
    public static String cannotCreateDefaultRule;
    public static String cannotCreateDefaultRuleWithQueue;
    public static String cannotDispatchEventSequentially;
    public static String cannotDropConferenceCall;
    public static String cannotGetPhoneNumberForUser;
    public static String cannotGetSTSession;    
    public static String cannotInviteParticipant;
    public static String cannotJoinTcspiCall;
    public static String cannotJoinTcspiCallNoNumber;
    public static String cannotRemoveNamedDeviceList;
    public static String cannotSetDefaultTarget;
    public static String cannotSetNamedDeviceList;
    public static String conditionCannotFindDeviceList;
    public static String conditionDetails;
    public static String conditionInvalidDeviceList;
    public static String conferenceId;    
    public static String creatingNamedDeviceLists;    
    public static String currentLocationName; 
    public static String decliningConferenceInvitation;
    public static String defaultRNATimeoutReceived;
    public static String deflectCallError;
    public static String deflectCallMissingParams;
    public static String deflectingIncomingCall;
    public static String deviceInfo;
    public static String deviceReceived;
    public static String dialPrefixReceived;
    public static String directoryLookupRequired;
    public static String dispatchEventError;
    public static String createdEventFor;
    public static String dispatchingEventFor;        
    public static String dispatchingEvent;
    public static String duplicateAlertingEvent;
    public static String emptyDeviceList;
	public static String failedEventReceived;
    public static String callFailedEvent;
    public static String filterDevicesCalledEarly;
    public static String foundRedundantDevice;    
    public static String getCallData;
    public static String handleIncomingCall;    
    public static String ignoringStiEventFromSecondaryCommunity;
    public static String invalidCallProperties;
    public static String leaveTcspiCallError;
    public static String loginEventReceived;
    /**
     * SUTUserManager formats this with two arguments, the participant ID and then the local user
     * ID, when it matches an address to the local user through a directory mail address, so
     * placeholders {0} and {1} follow that order.
     */
    public static String matchedOnEmailAddress;
    public static String maximumConferenceUsersReceived;
    public static String missingAlternateEndpoint;
    public static String missingConferenceCallId;
    public static String missingDeviceCacheEntry;    
    public static String missingEndpointDeviceId;    
    public static String missingPreferredTargetDeviceList;
    public static String missingSTICallServiceProvider;    
    public static String misssingStiEventType;
    public static String noConditions;
    public static String noDevicesReceived;
    public static String noLocationRules;
    public static String noTelephoneEndpoint;
	public static String primaryTargetId;    
	public static String primaryTargetSoftphone;    
	public static String primaryTargetSoftphoneNoAlternate;    
    public static String removingObsoleteEndpooint;    
    public static String secondaryTargetId;
	public static String secondaryTargetSoftphone;
	public static String secondaryTargetSoftphoneNoAlternate;
    public static String serviceAvailableReceived;
    public static String setPreferredEndpointMissingDeviceId;
    public static String setPreferredEndpointMissingQueue;
    public static String stiEventReceived;
    public static String dispatchCallEvent;
    public static String savingDevice;
    public static String stiEventProcessingError;
    public static String stiServiceError;
    public static String stiServiceUnavailable;
    public static String sutVersion;
	public static String tertiaryTargetId;    
	public static String tertiaryTargetSoftphone;    
	public static String tertiaryTargetSoftphoneNoAlternate;    
    public static String unexpectedException;    
    public static String unknownTargetType;    
    /**
     * SUTUserManager formats this with the raw sti-ONS property value as its single argument, and
     * logs it whether or not that value is blank after trimming.
     */
    public static String unifiedNumberReceived;
    /**
     * Takes the sti-Timezone property value as its one argument and is logged only when that
     * property is present.
     */
    public static String userTimezoneReceived;
    public static String ignoreParticipantConnected;
    public static String ignoreServiceError;
    public static String warning;
    public static String incomingTelephonyInvite;
    public static String outgoingTelephonyInvite;
    public static String nonSUTInvite;
    public static String startCall;
    public static String incomingCallData;
    public static String rewriteAlerting;
    public static String invalidTelephonyInvite;
    public static String replaceParticipant;
    public static String isSamePhoneNumberEntry;
    public static String isSamePhoneNumberADP;
    public static String isSamePhoneNumberExit;
    public static String skippingNonSutEndpoint;
    public static String unableToFindPersonForParticipant;

    /**
     * NLS.initializeMessages runs once, on first access to the class, so each field holds its
     * pattern before any logging call reads it; a declared field with no matching bundle key gets
     * a missing-message value rather than staying null.
     */
    static
	{
    	NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
    
    /**
     * Private so the class serves only as a holder of static fields.
     */
    private LogMessages()
	{
	}
}
