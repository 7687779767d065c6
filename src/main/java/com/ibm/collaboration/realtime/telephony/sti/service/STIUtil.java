/*
 * Static helpers for the STI telephony service, with no instances. They clean up phone address
 * strings by stripping a leading "tel:", cutting any ";" context and decoding period-separated
 * hex, and they look up a person's number through directory data, waiting for it if needed. They
 * also classify endpoint conditions and rules, turn failure events into localized error text, read
 * values from call options, and build one-line detail strings for logging events. Two mutable
 * static fields are shared by all callers without synchronization: the dial prefix that
 * isSameAddress passes on, and the bundle version that getSutVersion caches after its first
 * successful read.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.Activator;
import com.ibm.collaboration.realtime.telephony.sti.ConferenceInfo;
import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.event.AlertingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.BusyEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallFailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallUnmutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceCallDroppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceLockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencePropertiesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStoppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceUnlockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencesListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DialtoneEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DisplayInfoChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ExpansionConferenceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.HeldEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.InitiatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.LoggerEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewCommunicationEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewConnectionEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ParticipantEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RingbackEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleSetChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServerFoundEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.TerminatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UpdateCallHistoryEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserLeftEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStartedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStoppedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserUnmutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.WorkflowEvent;
import com.ibm.collaboration.realtime.telephony.sti.number.DefaultTelephoneNumberService;
import com.ibm.collaboration.realtime.telephony.sti.number.ITelephoneNumberService;
import com.ibm.collaboration.realtime.telephony.sti.preferences.SUTEndpointCondition;
import com.ibm.collaboration.realtime.telephony.sti.rules.Condition;
import com.ibm.collaboration.realtime.telephony.sti.rules.MatchPresenceCondition;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;
import com.ibm.collaboration.realtime.telephony.sti.strings.Errors;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.sti.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * General utility methods related to the sti service plugin.
 */
public class STIUtil
{
    /**
     * The class name doubles as the source-class argument passed to the logger's entering and
     * exiting calls in getTelephoneNumber(Address, String).
     */
    private final static String _sourceClass = STIUtil.class.getName();
    private final static Logger _logger = Logger.getLogger(_sourceClass);

    /**
     * Marks where a number ends and its context begins; contractNumber also splits on it, so it
     * must stay a plain character that has no special meaning in a regex.
     */
    private final static String CONTEXT_SEPARATOR = ";";
    private final static String EMPTY_STRING = "";
    /**
     * Escaped because String.split takes a regex: an unescaped "." would match every character and
     * leave no tokens at all.
     */
    private final static String PERIOD_SEPARATOR = "\\.";
    /**
     * Must equal the length of the "tel:" literal tested in isTelUri, or removePrefix would cut
     * too much or too little.
     */
    private final static int PREFIX_LENGTH = 4;
    /**
     * isStrangeFormat needs strictly more than this many period-separated tokens, so seven tokens
     * qualify and six do not.
     */
    private final static int MAX_STRANGE_FORMAT_TOKENS = 6;
    /**
     * Null means not read yet, or the header was missing or blank; in those cases getSutVersion
     * reads the bundle header again on the next call.
     */
    private static String _sutVersion = null;
    /**
     * Process-wide default used by isSameAddress; setDialPrefix replaces it for every later
     * caller.
     */
    private static String _dialPrefix = "9";

    private STIUtil()
    {
    }

    /**
     * Stores the value as given, with no checks, for later calls to isSameAddress.
     */
    public static void setDialPrefix(String dialPrefix)
    {
        _dialPrefix = dialPrefix;
    }

    public static String getDialPrefix()
    {
        return _dialPrefix;
    }

    /**
     * Both sides lose their context before comparison, so "1234;ctx" and "1234" are compared as
     * "1234" against "1234"; how the dial prefix affects the match is decided by
     * TelephonyCoreUtil.isSamePhoneNumber.
     */
    public static boolean isSameAddress(String addressUri1, String addressUri2)
    {
        return TelephonyCoreUtil.isSamePhoneNumber(
                removeContextFromPhoneNumber(addressUri1),
                removeContextFromPhoneNumber(addressUri2),
                _dialPrefix
        );
    }

    /**
     * Remove context from phone number. This is done only for internal purposes since we
     * currently do not deal with anything related to context.
     * 
     * @param phoneNumber original phone number
     * @return clean phone number w/o any context whatsoever
     */
    public static String removeContextFromPhoneNumber(String phoneNumber)
    {
        // A null number is returned unchanged.
        if (phoneNumber != null) {
            int indexAt = phoneNumber.indexOf(CONTEXT_SEPARATOR);
            // The test is > 0 rather than >= 0, so a leading separator keeps the whole string
            // (";abc" stays ";abc"); only the first separator counts, so "123;a;b" becomes "123".
            if (indexAt > 0) {
                phoneNumber = phoneNumber.substring(0, indexAt);
            }
        }
        return phoneNumber;
    }

    /**
     * Gets the directory information for a {@link PersonInternal} object
     *
     * @param person  The {@link PersonInternal} for which the directory
     *          information is to be retrieved.
     * @return  The {@link DirectoryInfo} for the person
     */
    public static DirectoryInfo getDirectoryInfo(PersonInternal person)
    {
        // When the cache manager reports no lookup is needed, the current directory info is
        // returned at once, even if it is null.
        if (PeopleCacheMgr.getInstance().lookupNeeded(person)) {
            if (_logger.isLoggable(Level.INFO)) {
                _logger.info(MessageFormat.format(
                                           LogMessages.directoryLookupRequired,
                                           person.getContactId())
                );
            }
            // The polling that follows expects that the directory info may still be unset when
            // this call returns.
            PeopleUtil.getPeopleService().loadPersonData(new Person[] {person});
            int maxWait = 50; // 5 seconds max
            // The directory info is checked before the counter, so the loop ends as soon as data
            // appears; the post-decrement allows exactly 50 sleeps of 100 ms, which blocks the
            // calling thread for at most about five seconds.
            while (person.getDirectoryInfo() == null && maxWait-- > 0) {
                try {
                    // An InterruptedException only ends the current sleep; the loop keeps counting
                    // down.
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                }
            }
        }
        // Read again after the wait; it is still null if the lookup did not finish in time.
        return person.getDirectoryInfo();
    }

    /**
     * Gets the telephone number for a {@link PersonInternal} object. This attribute
     * should come from the directory attributes. If the directory number cannot be determined
     * the phone number from the person's location info will be used.
     * 
     * @param person PersonInternal
     * @return The telephone number for that person.
     */
    public static String getTelephoneNumber (final PersonInternal person)
    {
        // May block for up to five seconds inside getDirectoryInfo when a directory lookup is
        // needed.
        String number = null;
        DirectoryInfo di = getDirectoryInfo(person);
        // The directory "Telephone" attribute is preferred; it is cast to String, so any other
        // value type would throw ClassCastException.
        if (di != null)
            number = (String) di.get("Telephone");
        //determine number if necessary
        if (number == null || number.equals(EMPTY_STRING)) {
            // A null or empty directory number falls back to the location info, which must be
            // non-null; this fallback value is returned as is, even when it is itself null or
            // empty.
            number = person.getLocationInfo().getPhoneNumber();
        }
        return number;
    }


    /**
     * Get version information for the STI SUT.
     * 
     * @return SUT version
     */
    public static String getSutVersion()
    {
        // Lazy one-time read; two threads calling first at the same time may each read the header
        // before either stores it.
        if (_sutVersion == null) {
            // Reads the Bundle-Version manifest header of this plugin's OSGi bundle through the
            // Activator.
            final String version = (String) Activator.getDefault().getBundle().getHeaders().get("Bundle-Version");
            if (version != null) {
                _sutVersion = version.trim();
                // A whitespace-only header counts as absent, so the cache stays null and the
                // header is read again next time.
                if (_sutVersion.length() == 0) {
                    _sutVersion = null;
                }
                else {
                    // Logged only on the call that fills the cache, because later calls skip this
                    // block.
                    if (_logger.isLoggable(Level.INFO)) {
                        _logger.info(MessageFormat.format(LogMessages.sutVersion, _sutVersion));
                    }
                }
            }
        }
        return _sutVersion;
    }

    /**
     * Converts a string of dot separated hex numbers into a valid displayable phone number.
     * A leading <i>tel:</i> prefix is removed first.
     * 
     * @param number	Dot separated hex numbers
     * @return	Human readable number. Phone number will be formatted if possible
     */
    public static String contractNumber(String number)
    {
        // The input must not be null: removePrefix passes null through and the next line
        // dereferences it.
        number = removePrefix(number);
        // Sized for the encoded form, which uses about three input characters (two hex digits and
        // a period) for each decoded character.
        final StringBuilder sb = new StringBuilder(number.length() / 3);
        String[] s;
        // Runs after prefix removal, so "tel:(…)" loses both the prefix and the parentheses, while
        // "(tel:…)" keeps its inner "tel:".
        if (number.startsWith("(") && number.endsWith(")"))
            number = number.substring(1, number.length() - 1);
        // Worked example: "tel:31.32.33;x" becomes "31.32.33;x", then splits to s[0] = "31.32.33",
        // which decodes to "123" before formatting.
        s = number.split(CONTEXT_SEPARATOR);
        // The split can return no elements, for example for ";;", because trailing empty strings
        // are dropped; the number is then returned without formatting.
        if (s.length > 0) {
            if (s[0].indexOf('.') != -1) { // only converts upto context - skip the rest
                s = s[0].split(PERIOD_SEPARATOR);
                // Each token is parsed as base-16 and cast to a char; a non-hex or empty token, as
                // in "31..32", throws NumberFormatException to the caller.
                for (String num: s)
                    sb.append((char) Integer.parseInt(num, 16));
                
                // replace the "notKnown" marker with the localized unknown number text
                if ("notKnown".equals(sb.toString())) {
                	sb.setLength(0);
                	sb.append(Messages.unknown_number);
                }
            }
            else {
                // A part with no period is taken as literal digits, so a plain "5551234;ctx" is
                // formatted as "5551234".
                sb.append(s[0]);
            }
            // Context is stripped again because decoded characters can themselves include the
            // separator, which the earlier split could not see.
            number = TelephonyCoreUtil.formatPhoneNumber(removeContextFromPhoneNumber(sb.toString()));
        }
        // Holds the formatted number, or the unformatted input when the split produced no parts.
        return number;
    }
    
    /**
     * Checks if the specified uri is in the "strange" (hex separated by
     * periods) format
     *
     * @param uri       The uri to check
     * @return  <code>true</code> if the uri is in the strange format;
     *          <code>false</code> otherwise
     */
    public static boolean isStrangeFormat(String uri)
    {
        // Only the number of tokens is checked, not whether they are valid hex; split drops
        // trailing empty tokens, so "a.b.c.d.e.f.." has six tokens and is not strange.
        if (uri != null) {
            final String[] tokens = uri.split(PERIOD_SEPARATOR);
            if (tokens.length > MAX_STRANGE_FORMAT_TOKENS) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The match is case-sensitive, so "TEL:" is not treated as a tel URI.
     */
    public static boolean isTelUri(String uri)
    {
        if (uri != null && uri.startsWith("tel:")) {
            return true;
        }
        return false;
    }
    
    /**
     * instanceof is false for null, so a null condition returns false; a disabled SUT condition is
     * also rejected.
     */
    public static boolean isSutCondition(EndpointCondition condition)
    {
        if((condition instanceof SUTEndpointCondition)&& ((SUTEndpointCondition)condition).isEnabled()){
            return true;
        }
        return false;
    }
    
    /**
     * The condition must not be null; status 1 or a default condition counts as offline regardless
     * of its location name.
     */
    public static boolean isOfflineCondition(final SUTEndpointCondition condition)
    {
    	if (condition.getStatus() == 1 || condition.isDefault()) {
			return true;
		}
    	
    	/* 
    	 * An 'instance' location with status 0 is also treated as offline.
    	 */
    	if (condition.getStatus() == 0 && condition.getLocationName().equals("$*$")) {
    		// Status is checked first, so a null location name only throws when the status is 0.
    		return true;
    	}
    	
    	return false;
    }

    /**
     * Like isOfflineCondition, the status is tested before getLocationName is dereferenced, so
     * only status 7 needs a non-null location name.
     */
    public static boolean isMobileCondition(final SUTEndpointCondition condition)
    {
        if (condition.getStatus() == 7 && condition.getLocationName().equals("$*$")) // instance
        	return true;
        return false;
    }

    /**
     * Determine whether this rule is a mobile rule instead of a standard rule.
     * 
     * @param rule VoiceRule to be evaluated
     * @return boolean true if rule describes a mobile condition, false otherwise
     */
    public static boolean isApplicableMobile(final Rule rule)
    {
        // Stays false for an empty condition list or a list with no MatchPresenceCondition; other
        // condition types are skipped.
        boolean isApplicableMobile = false;
        // The rule and its condition list must be non-null.
        Condition[] cl = rule.getConditionList().getConditions();
        for (Condition c : cl) {
            if (c instanceof MatchPresenceCondition) {
                final int status = ((MatchPresenceCondition) c).getStatus();
                // mobile condition is indicated by the 0x200 status bit
                if ((status & 0x200) > 0) {
                    // The first matching condition is enough, so the loop stops there.
                    isApplicableMobile = true;
                    break;
                }
            }
        }
        return isApplicableMobile;
    }

    /**
     * Removes the 'tel:' prefix from a uri.
     *
     * @param uri The uri from which the prefix is to be removed
     * @return The uri with the prefix removed. If the prefix is not removed, the
     *         original uri is returned instead
     */
    public static String removePrefix(String uri)
    {
        // Null passes through unchanged, because isTelUri rejects null; a bare "tel:" becomes the
        // empty string.
        if (isTelUri(uri))
        	uri = uri.substring(PREFIX_LENGTH);
        return uri;
    }

    /**
     * Converts a FailedEvent object into a user readable display error message
     * 
     * @param evt
     *            FailedEvent to be translated into the appropriate error message
     * 
     * @return Error message
     */
    public static String getFailedEventErrorMessage(FailedEvent evt)
    {
        // The constant is on the left of each equals, so a null reason falls through to the
        // generic unrecoverable error instead of throwing.
        String msg = null;
        String reason = evt.getReason();
        // Two different reasons map to the same busy message.
        if ("busy".equals(reason)|| "callForwardBusy".equals(reason))
        	msg = Errors.busyError;
        else if ("doNotDisturb".equals(reason))
            msg = Errors.dndError;
        else if ("outOfService".equals(reason))
            msg = Errors.outOfServiceError;
        else if ("reorderTone".equals(reason))
            msg = Errors.invalidNumberError;
        else
            msg = Errors.unrecoverableCallError;

        // The event's address is appended only when it is non-blank; see
        // appendNumberToErrorMessage.
        return appendNumberToErrorMessage(msg, evt.getAddressUri());
    }

    /**
     * Converts a ServiceErrorEvent object into a user readable display error
     * message
     * 
     * @param evt
     *            ServiceErrorEvent to be translated into the appropriate error message
     * 
     * @return Error message
     */
    public static String getServiceErrorEventErrorMessage(ServiceErrorEvent evt)
    {
        String msg = null;
        // Codes are mapped in groups to one message each; any code not listed, such as 0 or 7 to
        // 15, gets the generic unrecoverable error.
        switch (evt.getReasonCode()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                msg = Errors.stiServiceUnavailable;
                break;
            case 16:
            case 17:
                msg = Errors.saveRulesError;
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                msg = Errors.devicesError;
                break;
            case 39:
                // For this code the event's reason string, not an address, is formatted into the
                // message as the failed number.
                msg = appendNumberToErrorMessage(Errors.invalidPreferredNumber, evt.getReason());
                break;
            case 71:
                msg = Errors.cannotDisconnectParticipant;
                break;
            default:
                msg = Errors.unrecoverableCallError;
        }
        return msg;
    }

    public static String appendNumberToErrorMessage(String msg, String phoneNum)
    {
    	// Null, empty and whitespace-only numbers leave the message unchanged; the trim is only
    	// used for this test, not for the appended text.
    	if (phoneNum != null && phoneNum.trim().length() > 0) {
	        // The prefix is removed before the context, so "tel:5551234;ctx" is shown as
	        // "5551234".
	        phoneNum = STIUtil.removeContextFromPhoneNumber( STIUtil.removePrefix(phoneNum));
	        // The cleaned number fills the failedNumber pattern, and the result is concatenated to
	        // the end of the base message.
	        msg += MessageFormat.format(Errors.failedNumber, phoneNum);
    	}
    	return msg;
    }


    /**
     * Retrieves the place id from the call options
     * 
     * @param callOptions Call properties
     * @return Place ID associated with call
     */
    public static String getPlaceId(CallOptions callOptions)
    {
        // Null is returned when the options, their properties or the "placeId" key are missing.
        String originatorPlace = null;
        if (callOptions != null && callOptions.getProperties() != null) {
            originatorPlace = callOptions.getProperties().getProperty("placeId");
        }
        return originatorPlace;
    }

    /**
     * Retrieves the number of participants from the call options
     * 
     * @param callOptions Call properties
     * @return Expected number of participants in the conference
     */
    public static int getNumberOfParticipants(CallOptions callOptions)
    {

        // -1 means "unknown" and is returned when the options or properties are missing or the
        // value is not an integer.
        int expectedUsersInConference = -1;
        if (callOptions != null && callOptions.getProperties() != null) {
            String usersInConferenceStr = callOptions.getProperties().getProperty("ExpectedConferenceUsers");
            try {
                // A missing key passes null here, which also throws NumberFormatException and so
                // keeps -1; zero and negative numbers are returned as parsed.
                expectedUsersInConference = Integer.valueOf(usersInConferenceStr);
            }
            catch (NumberFormatException nfe) {
                if (_logger.isLoggable(Level.FINEST)) {
                    _logger.finest("Unable to determine expected number of users in conference");
                }
            }
        }
        return expectedUsersInConference;
    }

    /**
     * Get the telephone number by address and community id
     * 
     * @param address
     * @param defaultCommunityId community id used when the address has none
     * @return the telephone number for the address
     */
    public static String getTelephoneNumber(Address address, String defaultCommunityId)
    {
    	// The entering and exiting trace calls are logged at FINER level.
    	_logger.entering(_sourceClass, "getTelephoneNumber", new Object[] {address, defaultCommunityId});
        // This changes the caller's Address: a missing community id is set to the default and
        // stays set after the call returns.
        if (address.getCommunityId() == null) {
            address.setCommunityId(defaultCommunityId);
        }
        // The community lookup must succeed, because its host is dereferenced to pick the per-host
        // number service.
        String host = CommunityUtil.getCommunity(address.getCommunityId()).getHost();
        ITelephoneNumberService telephoneNumberService = DefaultTelephoneNumberService.getService(host);
        if (_logger.isLoggable(Level.FINEST)) {
        	_logger.finest("Telephony number service for: " + host + " is: " + telephoneNumberService);
        }
        String phoneNumber = telephoneNumberService.getTelephoneNumber(address);
        _logger.exiting(_sourceClass, "getTelephoneNumber", phoneNumber);
        return phoneNumber;
    }

    /**
     * Null becomes the empty string; "sip:" and "sips:" addresses are returned as is, and the
     * prefix tests are case-sensitive.
     */
    public static String getCanonicalFormat(String originalAddress)
    {
        if (originalAddress == null) return "";
        String modifiedAddress;
        if (originalAddress.startsWith("sip:") || originalAddress.startsWith("sips:")) {
            modifiedAddress = originalAddress;
        }
        else if (originalAddress.startsWith("tel:")) {
            // "tel:" is removed before unformatting, so the prefix letters never reach
            // unformatPhoneNumber.
            modifiedAddress = originalAddress.substring("tel:".length());
            modifiedAddress = TelephonyCoreUtil.unformatPhoneNumber(modifiedAddress);
        }
        else {
            modifiedAddress = TelephonyCoreUtil.unformatPhoneNumber(originalAddress);
        }
        return modifiedAddress;
    }
    
    /**
     * Entries are written as "[participantId:…,addressUri:…]" with no separator between them; any
     * exception, including a null list, falls back to String.valueOf, which gives "null" for null.
     */
    public static String getDetails(List<Address> addresses)
    {
        try 
        {
            StringBuffer sb = new StringBuffer();
            int size = addresses.size();
            for (int i=0; i< size; i++) {
                Address address = addresses.get(i);
                sb.append("[participantId:").append(address.getParticipantId());
                sb.append(",addressUri:").append(address.getAddressUri());
                sb.append("]");
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(addresses);
        }
    }
    
    /**
     * Log-only description; a null options object throws inside the try and is rendered as "null"
     * by the fallback.
     */
    public static String getDetails(final CallOptions callOptions)
    {
        try 
        {
            StringBuffer sb = new StringBuffer();
            sb.append("[properties:").append(callOptions.getProperties());
            sb.append(",videoCall:").append(callOptions.isVideoCall());
            sb.append(",maximumVideoBitRate:").append(callOptions.getMaximumVideoBitRate());
            sb.append("]");
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(callOptions);
        }
    }

    /**
     * The type checks below are independent ifs, so an event of several listed types gets every
     * matching section; the event must not be null, because the fallback in the catch calls
     * toString on it.
     */
    public static String getDetails(CallEvent event)
    {
        try 
        {
            StringBuffer sb = new StringBuffer();
            // addProperty skips null and empty values completely, so absent fields leave no label
            // in the output.
            addProperty(sb, "Event Type", event.getEventType());
            addProperty(sb, "Call Id", event.getCallId());
            addProperty(sb, "Participant Id", event.getParticipantId());
            addProperty(sb, "Address URI", event.getAddressUri());
            addProperty(sb, "Details", event.getDetails());
            addProperty(sb, "Reason", event.getReason());
            addProperty(sb, "Audio Only", event.isAudioOnly());
            addProperty(sb, "Video Only", event.isVideoOnly());
            if (event instanceof CallStartedEvent) {
                List<Address> addresses = ((CallStartedEvent)event).getAddresses();
                // Participant ids are joined with a comma that also follows the last id, then one
                // space ends the section.
                sb.append("Addresses:");
                for (Address address: addresses) {
                    sb.append(address.getParticipantId()).append(",");
                }
                sb.append(" ");
            }
            if (event instanceof ServiceEvent) {
                ServiceEvent serviceEvent = (ServiceEvent) event;
                addProperty(sb, "Service Type", serviceEvent.getServiceType());
                addProperty(sb, "Community Id", serviceEvent.getCommunityId());
            }
            // The fully qualified name selects the core telephony event, because the simple name
            // ServiceErrorEvent is imported from the STI event package.
            if (event instanceof com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent) {
                com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent serviceErrorEvent = (com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent) event;
                addProperty(sb, "Severity", serviceErrorEvent.getSeverity());
                addProperty(sb, "Error Code", serviceErrorEvent.getErrorCode());
                addProperty(sb, "Exception", serviceErrorEvent.getException());
            }
            if (event instanceof PropertyChangeEvent) {
                PropertyChangeEvent propertyChangeEvent = (PropertyChangeEvent) event;
                addProperty(sb, "Property Name", propertyChangeEvent.getPropertyName());
                addProperty(sb, "Property Value", propertyChangeEvent.getPropertyValue());
            }
            if (event instanceof ParticipantAddedEvent) {
                ParticipantAddedEvent participantAddedEvent = (ParticipantAddedEvent) event;
                addProperty(sb, "Display Name", participantAddedEvent.getDisplayName());
                addProperty(sb, "Initiator", participantAddedEvent.isInitiator());
                addProperty(sb, "Moderator", participantAddedEvent.isModerator());
                addProperty(sb, "Properties", participantAddedEvent.getProperties());
            }
            if (event instanceof IncomingCallEvent) {
                IncomingCallEvent incomingCallEvent = (IncomingCallEvent) event;
                addProperty(sb, "Caller Name", incomingCallEvent.getCallerName());
                addProperty(sb, "Conference Call", incomingCallEvent.isConferenceCall());
                // Ids are joined by single spaces inside the brackets; nothing follows the closing
                // bracket, so a later section would run straight on.
                List<String> conferenceParticipantIds = incomingCallEvent.getConferenceParticipantIds();
                if (conferenceParticipantIds != null) {
                    sb.append("Conference Participant Ids[");
                    for (Iterator<String> i = conferenceParticipantIds.iterator (); i.hasNext (); ) { 
                        sb.append (i.next ());
                        if (i.hasNext ()) { sb.append(" ");}
                    } 
                    sb.append("]");
                }                
            }
            if (event instanceof CallPropertiesEvent) {
                CallPropertiesEvent callPropertiesEvent = (CallPropertiesEvent) event;
                addProperty(sb, "Properties", callPropertiesEvent.getProperties());
            }
            return sb.toString();
        } catch (RuntimeException e) {
            return event.toString();
        }
    }
    
    /**
     * The first two type checks are independent; from the ServiceErrorEvent check on, an else-if
     * chain adds only the first matching branch, so when an event is an instance of several listed
     * types the earliest one wins; any exception falls back to event.toString().
     */
    public static String getDetails(STIEvent event)
    {
        try 
        {
            StringBuffer sb = new StringBuffer();
            addProperty(sb, "Type", event.getType());
            // Fully qualified to use the STI CallEvent rather than the imported core telephony
            // CallEvent.
            if (event instanceof com.ibm.collaboration.realtime.telephony.sti.event.CallEvent) {
                com.ibm.collaboration.realtime.telephony.sti.event.CallEvent callEvent = (com.ibm.collaboration.realtime.telephony.sti.event.CallEvent) event;
                addProperty(sb, "Call Id", callEvent.getCallId());
                addProperty(sb, "My Connection", callEvent.isMyConnection());
                addProperty(sb, "Originator", callEvent.isOriginator());
                addProperty(sb, "Address URI", callEvent.getAddressUri());
                addProperty(sb, "Causing Address URI", callEvent.getCausingAddressUri());
            }
            if (event instanceof com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent) {
                com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent callStartedEvent = (com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent) event;
                addProperty(sb, "Request Id", callStartedEvent.getRequestId());
                addProperty(sb, "Call Id", callStartedEvent.getCallId());
                addProperty(sb, "Normalized Called Address Uri", callStartedEvent.getNormalizedCalledAddressUri());
            }
            // This is the STI ServiceErrorEvent from the imports, not the core type used in
            // getDetails(CallEvent).
            if (event instanceof ServiceErrorEvent) {
                ServiceErrorEvent serviceErrorEvent = (ServiceErrorEvent) event;
                addProperty(sb, "Call Id", serviceErrorEvent.getCallId());
                addProperty(sb, "Reason Code", serviceErrorEvent.getReasonCode());
                addProperty(sb, "Reason", serviceErrorEvent.getReason());
            }
            else if (event instanceof CallFailedEvent) {
                CallFailedEvent callFailedEvent = (CallFailedEvent) event;
                addProperty(sb, "Request Id", callFailedEvent.getRequestId());
                addProperty(sb, "Reason", callFailedEvent.getReason());
                addProperty(sb, "Called Address URI", callFailedEvent.getCalledAddressUri());
            }
            else if (event instanceof LoggerEvent) {
            	LoggerEvent loggerEvent = (LoggerEvent) event;
            	addProperty(sb, "Message", loggerEvent.getMessage());
            }
            else if (event instanceof DeviceListSetEvent) {
                DeviceListSetEvent deviceListSetEvent = (DeviceListSetEvent) event;
                addProperty(sb, "Request Id", deviceListSetEvent.getRequestId());
            }
            else if (event instanceof NamedDeviceListSetEvent) {
                NamedDeviceListSetEvent namedDeviceListSetEvent = (NamedDeviceListSetEvent) event;
                addProperty(sb, "Request Id", namedDeviceListSetEvent.getRequestId());
            }
            else if (event instanceof RuleSetChangedEvent) {
                RuleSetChangedEvent ruleSetChangedEvent = (RuleSetChangedEvent) event;
                addProperty(sb, "Request Id", ruleSetChangedEvent.getRequestId());
                addProperty(sb, "Location", ruleSetChangedEvent.getLocation());
            }
            else if (event instanceof AlertingEvent) {
                AlertingEvent alertingEvent = (AlertingEvent) event;
                addProperty(sb, "Calling Name", alertingEvent.getCallingDisplayName());
                addProperty(sb, "Calling Address URI", alertingEvent.getCallingAddressUri());
                addProperty(sb, "Conference Call", alertingEvent.isConferenceCall());
                addProperty(sb, "Conference Id", alertingEvent.getInvitedConferenceId());
                addProperty(sb, "Conference Moderator", alertingEvent.getInvitedConferenceModerator());
                addProperty(sb, "Moderator Address URI", alertingEvent.getModeratorAddressUri());
                List<String> conferenceParticipantIds = alertingEvent.getConferenceParticipantIds();
                if (conferenceParticipantIds != null) {
                	sb.append("Conference Participant Ids[");
                	for (Iterator<String> i = conferenceParticipantIds.iterator (); i.hasNext (); ) {  
                	    sb.append (i.next ());
                	    if (i.hasNext ()) { sb.append(" ");}
                	} 
                	sb.append("]");
                }                
                List<String> conferenceParticipantIndexes = alertingEvent.getConferenceParticipantIndexes();
                if (conferenceParticipantIndexes != null) {
                	sb.append("Conference Participant Indexes[");
                	for (Iterator<String> i = conferenceParticipantIndexes.iterator(); i.hasNext (); ) {  
                	    sb.append (i.next ());
                	    if (i.hasNext ()) { sb.append(" ");}
                	} 
                	sb.append("]");
                }                
            }
            else if (event instanceof DisplayInfoChangedEvent) {
            	DisplayInfoChangedEvent displayInfoChangedEvent = (DisplayInfoChangedEvent) event;
            	addProperty(sb, "Display Name", displayInfoChangedEvent.getDisplayName());
            }
            else if (event instanceof BusyEvent ||
                    event instanceof CallMutedEvent ||
                    event instanceof CallUnmutedEvent)
                {
                    //no-op
                }
            else if (event instanceof ConferenceEvent) { 
            	ConferenceEvent conferenceEvent = (ConferenceEvent) event;
            	addProperty(sb, "User Id", conferenceEvent.getUserId());
            }
            else if (event instanceof ConnectedEvent) {
            	ConnectedEvent connectedEvent = (ConnectedEvent) event;
            	addProperty(sb, "Causing Address URI", connectedEvent.getCausingAddressUri());
            }
            else if (event instanceof DialtoneEvent) {
                //no-op
            }
            else if (event instanceof FailedEvent) {
            	FailedEvent failedEvent = (FailedEvent) event;
            	addProperty(sb, "Reason", failedEvent.getReason());
            	addProperty(sb, "Operation", failedEvent.getOperation());
            }
            else if (event instanceof HeldEvent || event instanceof InitiatedEvent) {
                //no-op
            }
            else if (event instanceof NewCommunicationEvent) {
            	NewCommunicationEvent newCommunicationEvent = (NewCommunicationEvent) event;
            	addProperty(sb, "Conference Id", newCommunicationEvent.getConferenceId());
            }
            else if (event instanceof NewConnectionEvent) {
            	NewConnectionEvent newConnectionEvent = (NewConnectionEvent) event;
            	addProperty(sb, "Reason", newConnectionEvent.getReason());
            	addProperty(sb, "Conference Device", newConnectionEvent.isConferenceDevice());
            }
            else if (event instanceof ParticipantEvent) {
            	ParticipantEvent participantEvent = (ParticipantEvent) event;
            	addProperty(sb, "Display Name", participantEvent.getDisplayName());
            	addProperty(sb, "Participant Id", participantEvent.getParticipantId());
            	addProperty(sb, "Address URI", participantEvent.getAddressUri());
            }
            else if (event instanceof RingbackEvent) {
                //no-op
            }
            else if (event instanceof TerminatedEvent) {
            	TerminatedEvent terminatedEvent = (TerminatedEvent) event;
            	addProperty(sb, "Reason", terminatedEvent.getReason());
            }
            else if (event instanceof UpdateCallHistoryEvent) {
            	UpdateCallHistoryEvent updateCallHistoryEvent = (UpdateCallHistoryEvent) event;
            	ServerCallLog [] callLogs = updateCallHistoryEvent.getServerCallLogs();
            	sb.append("Call Logs[");
            	// A null log array throws here and the whole detail falls back to
            	// event.toString(); entries are separated by one extra space.
            	for (int i =0; i< callLogs.length; i++) {
                	addProperty(sb, "Call id", callLogs[i].getCallId());
                	addProperty(sb, " Caller Id", callLogs[i].getCallerId());
                	addProperty(sb, " Caller Number", callLogs[i].getCallerNumber());
                	addProperty(sb, " Time", callLogs[i].getTime());
                	addProperty(sb, " Type", callLogs[i].getType());
                	if (i + 1 < callLogs.length) {
                		sb.append(" ");
                	}
            	}
            	sb.append("]");
            }
            else if (event instanceof ConferenceCallDroppedEvent) {
            	ConferenceCallDroppedEvent conferenceCallDroppedEvent = (ConferenceCallDroppedEvent) event;
            	addProperty(sb, "Call Id", conferenceCallDroppedEvent.getCallId());
            } 
            else if (event instanceof ConferenceLockedEvent) {
            	ConferenceLockedEvent conferenceLockedEvent = (ConferenceLockedEvent) event;
            	addProperty(sb, "Conference Id", conferenceLockedEvent.getConferenceId());
            } 
            else if (event instanceof ConferenceStartedEvent) {
            	ConferenceStartedEvent conferenceStartedEvent = (ConferenceStartedEvent) event;
            	addProperty(sb, "Conference Id", conferenceStartedEvent.getConferenceId());
            	addProperty(sb, "Request Id", conferenceStartedEvent.getRequestId());
            }
            else if (event instanceof ConferenceStoppedEvent) {
            	ConferenceStoppedEvent conferenceStoppedEvent = (ConferenceStoppedEvent) event;
            	addProperty(sb, "Conference Id", conferenceStoppedEvent.getConferenceId());
            }
            else if (event instanceof ConferenceUnlockedEvent) {
            	ConferenceUnlockedEvent conferenceUnlockedEvent = (ConferenceUnlockedEvent) event;
            	addProperty(sb, "Conference Id", conferenceUnlockedEvent.getConferenceId());
            }
            else if (event instanceof DeviceListEvent) {
            	DeviceListEvent deviceListEvent = (DeviceListEvent) event;
            	Device [] devices = deviceListEvent.getDevices();
            	// The count is written before the bracketed list; as with the other arrays, a null
            	// array sends the method to its fallback.
            	addProperty(sb, "Count", devices.length);
            	sb.append("Devices[");
            	for (int i =0; i< devices.length; i++) {
                	addProperty(sb, "Id", devices[i].getId());
                	addProperty(sb, " Name", devices[i].getName());
                	addProperty(sb, " Number", devices[i].getNumber());
                	addProperty(sb, " Assigned", devices[i].isAssigned());
                	addProperty(sb, " ONS", devices[i].isONS());
                	addProperty(sb, " Queue", devices[i].isQueue());
                	addProperty(sb, " Softphone", devices[i].isSoftphone());
                	addProperty(sb, " Voicemail", devices[i].isVoicemail());
                	if (i + 1 < devices.length) {
                		sb.append(" ");
                	}
            	}
            	sb.append("]");
            }
            else if (event instanceof NamedDeviceListsEvent) {
            	NamedDeviceListsEvent namedDeviceListsEvent = (NamedDeviceListsEvent) event;
            	NamedDeviceList [] deviceLists = namedDeviceListsEvent.getDeviceLists();
            	addProperty(sb, "Count", deviceLists.length);
            	sb.append("NamedDeviceLists[");
            	// Each list prints its name and id, then every device id prefixed by a space;
            	// lists have no separator beyond addProperty's trailing space.
            	for (int i =0; i< deviceLists.length; i++) {
                	addProperty(sb, "Name", deviceLists[i].getName());
                	addProperty(sb, " Id", deviceLists[i].getId());
                	String [] deviceList = deviceLists[i].getDeviceList();
                	for (int j =0; j< deviceList.length; j++) {
                		sb.append(" ").append(deviceList[j]);
                	}
            	}
            	sb.append("]");
            }
            else if (event instanceof PreferredTargetEvent) {
            	PreferredTargetEvent preferredTargetEvent = (PreferredTargetEvent) event;
            	addProperty(sb, "Target Id", preferredTargetEvent.getTargetId());
            	addProperty(sb, "Target Type", preferredTargetEvent.getTargetType());
            }
            else if (event instanceof RuleEvent) {
            	RuleEvent ruleEvent = (RuleEvent) event;
            	addProperty(sb, "Name", ruleEvent.getName());
            }
            else if (event instanceof RulesEvent) {
            	RulesEvent rulesEvent = (RulesEvent) event;
            	
            	Rule [] rules = rulesEvent.getRules();
            	// Only names and actions are printed; conditions are left out of the detail.
            	addProperty(sb, "Count", rules.length);
            	sb.append("Rules[");
            	for (int i =0; i< rules.length; i++) {
                	addProperty(sb, "Name", rules[i].getName());
                	addProperty(sb, " Action", rules[i].getAction());
            	}
            	sb.append("]");
            }
            else if (event instanceof ServerFoundEvent) {
                ServerFoundEvent serverFoundEvent = (ServerFoundEvent) event;
                addProperty(sb, "Login Id", serverFoundEvent.getLoginId());
            }
            else if(event instanceof com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent) {
                com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent serviceEvent = (com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent) event;
                addProperty(sb, "Available", serviceEvent.isAvailable());
                addProperty(sb, "Reason Code", serviceEvent.getReasonCode());
                addProperty(sb, "Reason", serviceEvent.getReason());
                addProperty(sb, "Configuration", loggableConfig(serviceEvent.getConfiguration()));
            }
            else if (event instanceof UserJoinedEvent) {
                UserJoinedEvent userJoinedEvent = (UserJoinedEvent) event;
                addProperty(sb, "Conference Id", userJoinedEvent.getConferenceId());
                addProperty(sb, "User Id", userJoinedEvent.getUserId());
                addProperty(sb, "Moderator", userJoinedEvent.isModerator());
                addProperty(sb, "User Index", userJoinedEvent.getUserIndex());
            }
            else if (event instanceof UserLeftEvent) {
                UserLeftEvent userLeftEvent = (UserLeftEvent) event;
                addProperty(sb, "Conference Id", userLeftEvent.getConferenceId());
                addProperty(sb, "User Id", userLeftEvent.getUserId());
                addProperty(sb, "Reason Code", userLeftEvent.getReasonCode());
            }
            else if (event instanceof UserMutedEvent) {
                UserMutedEvent userMutedEvent = (UserMutedEvent) event;
                addProperty(sb, "Conference Id", userMutedEvent.getConferenceId());
                addProperty(sb, "User Id", userMutedEvent.getUserId());
                addProperty(sb, "By Moderator", userMutedEvent.isByModerator());
            }
            else if (event instanceof UserUnmutedEvent) {
                UserUnmutedEvent userUnmutedEvent = (UserUnmutedEvent) event;
                addProperty(sb, "Conference Id", userUnmutedEvent.getConferenceId());
                addProperty(sb, "User Id", userUnmutedEvent.getUserId());
                addProperty(sb, "By Moderator", userUnmutedEvent.isByModerator());
            }
            else if (event instanceof UserStartedSpeakingEvent) {
                UserStartedSpeakingEvent userStartedSpeakingEvent = (UserStartedSpeakingEvent) event;
                addProperty(sb, "Conference Id", userStartedSpeakingEvent.getConferenceId());
                addProperty(sb, "User Id", userStartedSpeakingEvent.getUserId());
            }
            else if (event instanceof UserStoppedSpeakingEvent) {
                UserStoppedSpeakingEvent userStoppedSpeakingEvent = (UserStoppedSpeakingEvent) event;
                addProperty(sb, "Conference Id", userStoppedSpeakingEvent.getConferenceId());
                addProperty(sb, "User Id", userStoppedSpeakingEvent.getUserId());
            }
            else if (event instanceof WorkflowEvent) {
            	WorkflowEvent workflowEvent = (WorkflowEvent) event;
            	addProperty(sb, "Workflow Id", workflowEvent.getWorkflowId());
            	addProperty(sb, "Request Id", workflowEvent.getRequestId());
            	addProperty(sb, "Reason", workflowEvent.getReason());
            	addProperty(sb, "Reason Code", workflowEvent.getReasonCode());
            }
            else if (event instanceof ConferencePropertiesEvent) {
            	ConferencePropertiesEvent conferencePropertiesEvent = (ConferencePropertiesEvent) event;
            	addProperty(sb, "Conference Id", conferencePropertiesEvent.getConferenceId());
            	addProperty(sb, "Call In Number Aux", conferencePropertiesEvent.getCallInNumberAux());
            	addProperty(sb, "Call In Number Toll", conferencePropertiesEvent.getCallInNumberToll());
            	addProperty(sb, "Call In Number Toll Free", conferencePropertiesEvent.getCallInNumberTollFree());
            	// The conference PIN is masked in this detail string so it never reaches the log.
            	addProperty(sb, "Conference PIN", conferencePropertiesEvent.getConferencePIN() != null ? "****" : null);
            }
            else if (event instanceof ConferenceJoinedEvent) {
            	ConferenceJoinedEvent conferenceJoinedEvent = (ConferenceJoinedEvent) event;
            	addProperty(sb, "Conference Id", conferenceJoinedEvent.getConferenceId());
            	addProperty(sb, "Call In Number Aux", conferenceJoinedEvent.getCallInNumberAux());
            	addProperty(sb, "Call In Number Toll", conferenceJoinedEvent.getCallInNumberToll());
            	addProperty(sb, "Call In Number Toll Free", conferenceJoinedEvent.getCallInNumberTollFree());
            }
            else if (event instanceof ExpansionConferenceEvent) {
            	ExpansionConferenceEvent expansionConferenceEvent = (ExpansionConferenceEvent) event;
            	addProperty(sb, "Conference Call Id", expansionConferenceEvent.getConferenceCallId());
            	addProperty(sb, "Moderator Id", expansionConferenceEvent.getModeratorId());
            }
            else if (event instanceof ConferencesListEvent) {
            	ConferencesListEvent conferencesListEvent = (ConferencesListEvent) event;
            	addProperty(sb, "Conference Service ID", conferencesListEvent.getConferenceServiceId());
            	ConferenceInfo [] conferences = conferencesListEvent.getConferences();
            	addProperty(sb, "Number of Conferences", conferences.length);
            	sb.append("Conferences[");
            	for (int i =0; i< conferences.length; i++) {
                	// Only each conference's id is listed, after the total count.
                	addProperty(sb, "Conference Id", conferences[i].getConferenceId());
            	}
            	sb.append("]");
            }
            
            return sb.toString();
        } catch (Exception e) {
            return event.toString();
        }
    }
    
    //Convenience method to get a display name
    public static String getDisplayName (final String uri, final String communityId)
    {
    	// The returned person is dereferenced, so the lookup must not give null.
    	Person person = PeopleUtil.getPerson(uri, communityId, false);
    	return person.getDisplayName();
    }
    
    //Return a copy of the service config properties without password entries
    public static Properties loggableConfig (final Properties config)
    {
    	// A fresh Properties is always returned: entries are dropped when the key contains
    	// "password" in any case or the value contains the lowercase word; a null config or any
    	// failure during the scan returns whatever was copied so far, possibly nothing.
    	Properties newConfig = new Properties();
    	try {
	    	String value = null;
	    	String key = null;
	    	// propertyNames also lists keys from the defaults chain, and getProperty resolves
	    	// those defaults, so defaults are flattened into the copy.
	    	Enumeration properties = config.propertyNames();
	    	while (properties.hasMoreElements()) {
	    		key = (String) properties.nextElement();
	    		// getProperty returns null for values that are not Strings, and the null check
	    		// then skips those entries.
	    		value = config.getProperty(key);
	    		if (value != null && !value.contains("password")
	    				&& !key.toLowerCase().contains("password"))
	    			newConfig.put(key, value);
	    	}
    	} catch (final Exception e) {}
    	return newConfig;
    }
    
    private static void addProperty(StringBuffer sb, String name, Object value)
    {
        // Null values and values whose text is empty add nothing, not even the label; false and 0
        // are still printed.
        if(value == null)
            return;
        if(value.toString().length() == 0) {
            return;
        }
        // Each entry is written as "name:value " with a trailing space, which separates it from
        // the next entry.
        sb.append(name).append(":").append(value).append(" ");
    }
}
