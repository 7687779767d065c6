/*
 * Marks each callee whose community differs from the caller's as not callable, with an error
 * naming that person. validateCall always returns true, so the call goes on with whoever remains
 * callable. isValid leaves the check out for telephone calls and for SIP trunk calls of the
 * current provider.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class used to validate that the callees of an SUT call are in the 
 * same community as the caller
 */
public class SameCommunityValidator extends AbstractCallValidator
{
	private static final String CNAME = SameCommunityValidator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(SameCommunityValidator.class.getPackage().getName());
	public SameCommunityValidator(){}

	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "isValid", options);
		}
		boolean ret = true;
		
		// A telephone call is excluded first. The SIP trunk check only runs for non-telephone
		// calls.
		if (options.isTelephoneCall()) 	{ 
			ret = false;
		} else if (ServiceProviderUtil.isSIPTrunkCall(
				options.getServiceProviderId(), 
				options.getCallees())) {
			ret = false;
		}
		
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
		Person[] callees = options.getCallees();
	            
		Properties props = options.getProperties();
		// The caller's community is taken from the communityId property of the call options.
		String personId = props.getProperty("communityId");
		
		for (int i = 0; i < callees.length; i++) {
			Person person = callees[i];
			// equals is called on the callee's community, so that value must be non-null. If the
			// property is missing, every callee mismatches and gets marked. For example, a caller
			// in community A with callees in A and B marks only the B callee.
			if (!person.getCommunityId().equals(personId)) {
				String errMsg = com.ibm.collaboration.realtime.telephony.core.strings.Messages.bind(com.ibm.collaboration.realtime.telephony.core.strings.Messages.diff_community, 
						person.getDisplayName());
				
				// Error code 2 is attached to the person instead of failing the whole call.
				setNotCallableWithReason( person, 
						new CallValidationError(
								2, 
								com.ibm.collaboration.realtime.telephony.core.strings.Messages.cannot_complete_call, 
								errMsg
						)
				);
			}
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "validateCall", Boolean.valueOf(ret));
		}
		return ret;
	}
}
