package com.ibm.collaboration.realtime.telephony.internal.util;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerImpl;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationHandler;
import com.ibm.collaboration.realtime.telephony.internal.CallValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Places calls for the user interface: builds the call options and properties, runs the call
 * validators that the validation handler holds, and hands the call to the call manager.
 */
public class CallUtil {

	/** Call types the validators and their handler tell apart. */
	public static final String CALL_TYPE_VIDEO = "video"; //$NON-NLS-1$
	public static final String CALL_TYPE_VOICE = "voice"; //$NON-NLS-1$
	public static final String CALL_TYPE_C2C = "c2c"; //$NON-NLS-1$

	/** "video" for a video call, "c2c" for a call through the telephone network, else "voice". */
	public static String getCallType(CallOptionsInternal options) {
		// Video is checked first, so options marked both video and telephone count as "video".
		if (options.isVideoCall())
			return CALL_TYPE_VIDEO;
		return options.isTelephoneCall() ? CALL_TYPE_C2C : CALL_TYPE_VOICE;
	}

	/** The properties a call starts with; null values are left out. */
	public static Properties createCallProperties(String communityId, String serviceProviderId, String endpointUri, String callId) {
		Properties properties = new Properties();
		put(properties, "communityId", communityId); //$NON-NLS-1$
		put(properties, "ServiceProviderId", serviceProviderId); //$NON-NLS-1$
		// the names the providers read (as for an accepted incoming call: TelephonyCallHandler.getCallOptions)
		put(properties, "addressUri", endpointUri); //$NON-NLS-1$
		put(properties, "placeId", callId); //$NON-NLS-1$
		return properties;
	}

	/**
	 * Properties, being a Hashtable, rejects null values with NullPointerException, so null
	 * arguments are skipped rather than stored.
	 */
	private static void put(Properties properties, String key, String value) {
		if (value != null)
			properties.setProperty(key, value);
	}

	/** The endpoint's own address, or null when it has none to be used as it is. */
	public static String resolveAddressURI(String communityId, EndpointDescriptor endpoint) {
		String uri = endpoint == null ? null : endpoint.getAddressUri();
		// An empty URI is treated the same as a missing one, so callers only have to test for
		// null.
		return uri == null || uri.length() == 0 ? null : uri;
	}

	/**
	 * Places a call to the people from the endpoint. Each validator of the handler that applies to
	 * the call (isValid) is asked in turn; the first that refuses stops the call and null is returned.
	 */
	public static Call startCall(Person[] persons, EndpointDescriptor endpoint, boolean telephoneCall, boolean videoCall,
			CallListener listener, CallValidationHandler handler, Properties properties) throws TelephonyServiceException {
		// The factory's options are taken to be CallOptionsInternal; any other type fails here
		// with ClassCastException.
		CallOptionsInternal options = (CallOptionsInternal) CallFactory.getInstance().createCallOptions();
		options.setProperties(properties);
		options.setCallees(persons);
		options.setEndpointDescriptor(endpoint);
		options.setTelephoneCall(telephoneCall);
		options.setVideoCall(videoCall);
		// The options are fully set before the validators run, because they read them and may
		// change them. Later steps read the options, not the arguments, so those changes take
		// effect. A null handler skips validation.
		if (handler != null) {
			for (CallValidator validator : handler.getCallValidators())
				if (validator.isValid(options) && !validator.validateCall(options))
					return null;
		}
		List<Address> addresses = new ArrayList<Address>();
		// the caller, on the endpoint the call is placed from (as the validators left it), is the
		// call's first party (the provider tells it apart as the local user)
		com.ibm.collaboration.realtime.im.community.CommunityInternal community = com.ibm.collaboration.realtime.im.community.CommunityUtil
				.getCommunity(options.getCommunityId());
		Person self = community == null ? null : com.ibm.collaboration.realtime.people.PeopleUtil.getPerson(
				com.ibm.collaboration.realtime.im.community.CommunityUtil.getLocalUserId(community), options.getCommunityId());
		EndpointDescriptor from = options.getEndpointDescriptor();
		// When the community or the local person cannot be found, no caller address is added and
		// the first callee becomes the first party.
		if (self != null)
			addresses.add(TelephonyCoreUtil.createAddress(self, from == null ? null : from.getAddressUri()));
		for (Person person : options.getCallees())
			addresses.add(TelephonyCoreUtil.createAddress(person, false));
		return CallManagerImpl.getInstance().startCall(addresses, options, listener);
	}

	/**
	 * Begins the transfer of the active call: an attended one (the call is held while the
	 * transfer target is called) for a conference, else a direct one.
	 */
	public static void beginTransfer(boolean isConferenceFlag) {
		// With no active call, or one that cannot do attended transfers, nothing happens. A
		// failure is logged, not thrown.
		Call call = CallManagerImpl.getInstance().getActiveCall();
		if (call instanceof com.ibm.collaboration.realtime.telephony.TransferAttendedCall) {
			try {
				((com.ibm.collaboration.realtime.telephony.TransferAttendedCall) call).beginAttendedTransfer(isConferenceFlag);
			} catch (TelephonyServiceException e) {
				java.util.logging.Logger.getLogger(CallUtil.class.getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
			}
		}
	}

	private CallUtil() {
	}
}
