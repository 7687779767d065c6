/*
 * Decides for each callee whether the requested kind of call can reach them, based on presence
 * status, call type, the callee's capabilities and whether they are a mobile user. With a single
 * callee, a refusal shows a dialog through the handler and fails the whole validation. With
 * several callees, a refused person is only recorded as not callable with a reason, leaving the
 * outcome to the caller. isCallable holds the status table used for every call kind.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CalleesPolicyValidator
 */
public class CalleesPolicyValidator extends AbstractCallValidator {
	
		
	private static final String CNAME = CalleesPolicyValidator.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CalleesPolicyValidator.class.getPackage().getName());
	
	/**
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallValidator#isValid(com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal)
	 * Not valid for telephone calls or SIP trunk calls
	 */
	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, IS_VALID_METHOD, options);
		}
		
		// Valid only for calls that are neither telephone calls nor SIP trunk calls.
		boolean valid = ! options.isTelephoneCall() 
		             && ! ServiceProviderUtil.isSIPTrunkCall(options.getServiceProviderId(), options.getCallees());
		             
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, IS_VALID_METHOD, valid);
		}
		return valid;
	}
	
	/**
	 * Validate Call
	 */
	public boolean validateCall(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, VALIDATE_CALL_METHOD, options);
		}
		
		boolean canCall = true;
		Person[] callees = options.getCallees();
		for (int i = 0; i < callees.length; i++) {
			Person callee = callees[i];
			
			boolean allowCall = true;
			
			// A SIP contact skips every other check. It is recognised by a display name starting
			// with "sip", and only when the call manager supports the "sipUri" capability.
			if (options.getCallManager().isCapabilitySupported("sipUri") &&                              //$NON-NLS-1$
				callee.getDisplayName().startsWith("sip")) {	                                         //$NON-NLS-1$
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.finer("Allow call to SIP contact: " + callee.getDisplayName()); //$NON-NLS-1$
				}
				allowCall = true;
			} 
			else {
				
				// Availability is computed once from the status table and then combined with the
				// checks for the specific call kind.
				String callType = CallUtil.getCallType(options);
				boolean isAvailable = isCallable(callee.getStatus(), callType);
				
				// For a telephone call, status alone decides, except that a mobile user among
				// several callees is always refused.
				if (options.isTelephoneCall()) {
					
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.finer("Allow telephone call is callable: " + isAvailable); //$NON-NLS-1$
					}
					
					// Disallow mobile users when there are several callees
					if (TelephonyUtil.checkMobileUser(callee) && callees.length > 1) {
						allowCall = false;
					}
					else {
						allowCall = isAvailable;
					}
				}
				else if (options.isVideoCall()) {
					
					// A video call needs both a callable status and the video chat capability on
					// the callee, and mobile users are accepted only as the sole callee.
					boolean hasVideo = ((PersonInternal) callee).isCapabilitySupported("com.ibm.st.capVideoChat"); //$NON-NLS-1$
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.finer("Allow video call is callable: " + isAvailable + " and has video chat:" + hasVideo); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					// Disallow mobile users when there are several callees
					if (TelephonyUtil.checkMobileUser(callee) && callees.length > 1) {
						allowCall = false;
					}
					else {
						allowCall = isAvailable && hasVideo;
					}
				}
				else {
					
					// Any other call kind needs a callable status and the "voiceChat" capability,
					// with the same mobile-user rule.
					boolean hasChat = ((PersonInternal) callee).isCapabilitySupported("voiceChat"); //$NON-NLS-1$
					if (LOGGER.isLoggable(Level.FINER)) {
						LOGGER.finer("Allow video call is callable: " + isAvailable + " and has voice chat:" + hasChat); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					// Disallow mobile users when there are several callees
					if (TelephonyUtil.checkMobileUser(callee) && callees.length > 1) {
						allowCall = false;
					}
					else {
						allowCall = isAvailable && hasChat;
					}
				}
			}
			
			if (! allowCall) {
				// A lone refused callee gets a type 2 error through the handler and fails
				// validation, but is not added to the map. With several callees, the person is
				// recorded with a reason and canCall stays true.
				if (callees.length == 1) {
					handleValidationMessageError(new CallValidationError(2, Messages.cannot_complete_call, Messages.cannot_participate_warning));
					canCall = false;
				}
				else {
					String errorMsg = Messages.bind(Messages.no_voice_or_video, callee.getDisplayName());
					
					// Later assignments win, so the mobile-user text overrides the DND text, which
					// in turn overrides the default no-voice-or-video text.
					if (callee.getStatus() == PeopleUtil.STATUS_DND || 
							callee.getStatus() == 8) {
						errorMsg = Messages.bind(Messages.person_to_call_is_dnd_title, callee.getDisplayName());	
					}
					if (TelephonyUtil.checkMobileUser(callee)) {
						errorMsg = Messages.bind(Messages.person_incompatible_version_msg, callee.getDisplayName());
					}
					
					setNotCallableWithReason(callee, new CallValidationError(2, Messages.cannot_call_title, errorMsg));
				}
			}
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, VALIDATE_CALL_METHOD, canCall);
		}
		return canCall;
	}
	
	/**
	 * @param status the person's status
	 * @param callType the type of call
	 * @return whether a user is callable or not depending on status.
	 */
	private boolean isCallable(int status, String callType) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "isCallable", new Object[]{ status, callType }); //$NON-NLS-1$
		}		
		boolean isCallable = false;
		// Example: status 5 is callable for any call type, while status 0 is callable only when
		// the call type is "c2c".
		if (status == 1 ||
			status == 2 ||
			status == 4 ||
			status == 5 ||
			status == 6 || 
			status == 7 ||
			status == 10) {
			
			isCallable = true;
		}
		// Additional statuses are callable for c2c calls
		if ("c2c".equals(callType) &&  //$NON-NLS-1$
				(status == 6 ||
				status == 7 ||
				status == 10 ||
				status == 0)) {
					
				// A match on the c2c list returns at once, so no exiting log entry is written for
				// it.
				return true;
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "isCallable", isCallable); //$NON-NLS-1$
		}
		return isCallable;
	}	

}
