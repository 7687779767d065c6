package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ParticipantStatus;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CallHandler {
	private static final Logger logger = Logger.getLogger( CallHandler.class.getPackage().getName() );

	/**
	 * Set once an active two-party call has participants added, and never cleared in this class,
	 * so it reports any such conversion since class load rather than for one call.
	 */
	private static boolean localUserConvertedCallToNWay = false;

	/**
	 * Fallback handler used when no Call object can be found or no other CallHandlerEx is
	 * supplied; it reads state from the call window or the participant.
	 */
	private static final class DefaultCallHandlerEx implements CallHandlerEx {
		private static CallHandlerEx _INSTANCE = null;
		/**
		 * Returns null when no window is registered for the ID or its call has no endpoint;
		 * otherwise "voice" for a Sametime AV computer endpoint and "c2c" for any other.
		 */
		public String getCallType( String callId ) {

			String callType = null;

			ICallWindow callWindow = CallWindowHandler.getCallWindow( callId );

			if( callWindow != null && callWindow.getCall().getEndpoint() != null ) {
				if( callWindow.getCall().getEndpoint().isSametimeAvComputer() ) {
					callType = "voice";
				}
				else {
					callType = "c2c";
				}
			}

			return callType;
		}

		public boolean isCallConnected( String callId, Participant localUser ) {

			ParticipantStatus myStatus = null;

			Call call = null;

			if( localUser != null ) {
				myStatus = localUser.getStatus();
			}

			if( callId != null ) {
				call = getCall( callId );
			}

			// Either signal is enough: the local participant reporting "connected", or the call
			// itself being active.
			return ( ( myStatus != null && "connected".equals( myStatus.getStatus() ) )
					|| ( call != null && call.isActive() ) );
		}

		/**
		 * Lazy creation with no synchronization, so concurrent first calls may each build an
		 * instance; it keeps no state, so the extra copies act alike.
		 */
		public static CallHandlerEx getInstance() {
			if( _INSTANCE == null ) {
				_INSTANCE = new DefaultCallHandlerEx();
			}
			return _INSTANCE;
		}
	}

	public static void addParticipants( String callId, List<Address> addresses, String invitationMessage ) {
		if( isCall( callId ) ) {
			try {
				Call call = getCall( callId );
				if( invitationMessage != null && call.isCapabilitySupported( "setCallProperty" ) ) {
					call.setProperty( "invitationMessage", invitationMessage );
				}
				// Adding people to a call that is already active and not yet a conference turns it
				// into an N-way call, so the flag is set before the add is attempted, even if the
				// add then throws.
				if( call.isActive() && !call.isConferenceCall() ) {
					localUserConvertedCallToNWay = true;
				}
				call.addParticipants( addresses );
			}
			catch( TelephonyServiceException ex ) {
				if( logger.isLoggable( Level.SEVERE ) ) {
					logger.log( Level.SEVERE, ex.getMessage(), ex );
				}
			}
		}
		else {
			// No call is known for this ID yet, so queue the participants
			TelephonyCallHandler.addToQueuedParticipants( callId, new QueuedParticipants( addresses, invitationMessage ) );
		}
	}

	public static boolean localUserConvertedCallToNWay() {
		return localUserConvertedCallToNWay;
	}

	public static Call getActiveCall() {
		return TelephonyCallHandler.getCallManager().getActiveCall();
	}

	public static List<Call> getConnectedCalls() {
		return TelephonyCallHandler.getCallManager().getConnectedCalls();
	}

	public static Call getCall( String callId ) {

		// Null IDs are turned away here, and a lookup failure yields null too, so callers only
		// need to check for null.
		if( callId == null ) return null;

		Call call = null;
		try {
			call = TelephonyCallHandler.getCallManager().getCall( callId );
		}
		catch( TelephonyServiceException ex ) {
			return null;
		}
		return call;
	}

	/**
	 * Returns a String from the call's CallOptions' properties
	 * @param call
	 * @param property
	 * @return String
	 */
	private static String getCallProperty( Call call, String property ) {
		if( call == null || property == null ) {
			return null;
		}

		CallOptions callOptions = call.getCallOptions();
		if( callOptions == null || callOptions.getProperties() == null ) {
			return null;
		}
		return callOptions.getProperties().getProperty( property );
	}

	/**
	 * Tries to obtain the call type (voice, video, ...) by getting a reference to the call and
	 *   interpreting it.
	 * If it is unable to get a reference of the call, it will attempt to obtain information about
	 *   the call type from the CallWindow.
	 * @param callId The call ID.
	 * @return The call type (voice, video, ...); null if it cannot be obtained.
	 */
	public static String getCallType( String callId ) {

		String callType = null;

		try {
			Call call = TelephonyCallHandler.getCallManager().getCall( callId );

			if( call == null ) {
				call = getCall( callId );
			}

			if( call == null ) {
				// With no Call object, the type comes from the call window, which can give only
				// "voice" or "c2c", never "video".
				callType = DefaultCallHandlerEx.getInstance().getCallType( callId );
			}
			else {
				if( call.isVideoCall() ) {
					callType = "video";
				}
				else if( call.isTelephoneCall() ) {
					callType = "c2c";
				}
				else {
					callType = "voice";
				}
			}
		}
		catch( TelephonyServiceException ex ) {
			if( logger.isLoggable( Level.WARNING ) ) {
				logger.log( Level.WARNING, ex.getMessage(), ex );
			}
		}

		return callType;
	}

	/**
	 * Determines the call type of a given call.
	 * If a Call instance cannot be retrieved using callId, the method returns null.
	 * If the call is neither a video nor a telephone call, the type is obtained from
	 *   the given CallHandlerEx.
	 * @param callId The call ID of the call.
	 * @param callHandlerEx The call handler utility used for calls that are neither video nor
	 * 	   telephone calls.
	 * @return The call type, either video, voice, or c2c. If it cannot be obtained, null.
	 */
	public static String getCallType( String callId, CallHandlerEx callHandlerEx ) {
		if( callId == null ) {
			return null;
		}

		Call call = getCall( callId );
		if( call == null ) {
			return null;
		}

		if( call.isVideoCall() ) {
			return "video";
		}

		if( call.isTelephoneCall() ) {
			return "c2c";
		}

		// Video and telephone checks come first, so the handler is asked only about other calls;
		// it must not be null once a call is found.
		return callHandlerEx.getCallType( callId );
	}

	public static String getCommunityIdFromCallId( String callId ) {
		return getCallProperty( getCall( callId ), "communityId" );
	}


	public static boolean isCall( String callId ) {
		CallManagerInternal callManager = TelephonyCallHandler.getCallManager();
		try {
			return callManager.getCall( callId ) != null;
		}
		catch( TelephonyServiceException e ) {
			return false;
		}
	}

	public static boolean isCallActive( String callId ) {

		boolean active = false;

		// isCall is checked first so that getCall below returns a Call; a lookup that fails
		// between the two calls would still give null.
		if( callId != null && isCall( callId ) ) {
			Call call = null;
			try {
				call = getCall( callId );
				Participant me = call.getLocalParticipant();
				if( me == null ) return false;

				String myStatus = me.getStatus().getStatus();

				// Any local status other than "disconnected" or "removed", including ringing or
				// held, counts as active.
				boolean connectedFailedOrDNDed = "disconnected".equals( myStatus ) || "removed".equals( myStatus );

				if( connectedFailedOrDNDed == false ) {
					active = true;
				}
			}
			catch( TelephonyServiceException e ) {
				active = false; //should be on this call but not anymore
			}
		}

		return active;
	}

	/**
	 * This is a convenience method to determine if the call is connected or not
	 * using the default CallHandlerEx.
	 *
	 * @param callId The call ID of interest
	 * @return True if the call is connected
	 */
	public static boolean isCallConnected( final String callId ) {

		return isCallConnected( callId, DefaultCallHandlerEx.getInstance() );
	}

	/**
	 * This is a convenience method to determine if the call is connected or not
	 * Tries to get a reference to the Call, in order to obtain the local user's
	 * Participant, and lets the given CallHandlerEx interpret it.
	 * If the reference to the Call or the local participant can't be obtained,
	 * the call is not considered connected.
	 *
	 * @param callId The call ID of interest
	 * @param callHandlerEx An instance of the CallHandlerEx
	 * @return True if the call is connected
	 */
	public static boolean isCallConnected( final String callId, final CallHandlerEx callHandlerEx ) {

		boolean connected = false;

		if( callId != null && isCall( callId ) ) {
			Call call = null;
			try {
				call = getCall( callId );
				Participant me = call.getLocalParticipant();
				// A call with no local participant is treated as not connected, and the handler is
				// never consulted.
				if( me == null ) return false;

				connected = callHandlerEx.isCallConnected( callId, me );
			}
			catch( TelephonyServiceException e ) {
				connected = false; //should be on this call but not anymore
			}
		}

		return connected;
	}

	public static boolean canStartVideo( String callId ) {

		boolean canStartVideo = false;

		if( callId != null ) {
			Call call = getCall( callId );
			if( call != null ) {
				canStartVideo = call.canStartVideo();
			}
		}

		return canStartVideo;
	}

	public static void setCallReady( String callId, boolean ready ) {
		if( callId != null ) {
			// This cast assumes every Call from the call manager also implements CallInternal.
			CallInternal call = (CallInternal)getCall( callId );

			if( call != null ) {
				call.setIsReady( ready );
			}
		}
	}
}
