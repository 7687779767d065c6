/*
 * Rejects a call when the number of callees reaches the participant limit for the caller, provider
 * and call kind, and shows an error message that includes that limit. isValid accepts every
 * options object, so only validateCall can refuse the call. Nothing about the callees is changed;
 * the call is either refused outright or allowed through.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Class used to validate the number of participants specified 
 */
public class MaxNumberParticipantsValidator extends AbstractCallValidator
{
    private static final String CNAME = MaxNumberParticipantsValidator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(MaxNumberParticipantsValidator.class.getPackage().getName());
	public MaxNumberParticipantsValidator(){
	}

	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "isValid", options);
		}
		boolean ret = true;
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "isValid", Boolean.valueOf(ret));
		}
		return ret;
	}
	
	public boolean validateCall(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "validateCall", options);
		}
		boolean ret = true;
		
		Properties props = options.getProperties();
		// The caller's identity is taken from the communityId property and passed to the limit
		// lookup as the person id.
		String personId = props.getProperty("communityId");
		
		int maxNumParticipants = TelephonyUtil.getMaxNumberParticipants(personId, 
				options.getServiceProviderId(), 
				options.isVideoCall(), 
				options.isTelephoneCall());
		
		// The comparison is greater-than-or-equal. With a limit of 4, four callees are rejected
		// and three pass. The callee array must be non-null, or a NullPointerException is thrown.
		if (options.getCallees().length >= maxNumParticipants)
		{
			// Error code 4, with the limit bound into the message, is reported through the base
			// class before false is returned.
			handleValidationMessageError( 
    		        new CallValidationError(4,
					Messages.exceed_call_limit_title,
					NLS.bind(Messages.exceeded_num_participants, Integer.valueOf(maxNumParticipants)))
			);
			ret = false;
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "validateCall", Boolean.valueOf(ret));
		}
		return ret;	
	}
}
