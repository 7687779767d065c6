/*
 * Stops a call so the user can choose a number when a callee uses phone numbers and has several of
 * them. This applies only when that callee is not an SUT user and FPCC is disabled. The invite
 * dialog is opened with the current callees and call type, and validateCall returns false. isValid
 * switches the check off for ConferenceService calls unless SUT Lite is enabled.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class used to validate the case where a callee has more than one phone number
 * the user could choose from.
 */
public class MultiplePhoneNumbersValidator extends AbstractCallValidator
{

    private static final String CNAME = MultiplePhoneNumbersValidator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(MultiplePhoneNumbersValidator.class.getPackage().getName());
	
	public MultiplePhoneNumbersValidator(){
	}
	
	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "isValid", options);
		}
		// The provider id is read from the ServiceProviderId property, not from
		// getServiceProviderId.
		String providerId = options.getProperties().getProperty("ServiceProviderId");
		
		// For example, ConferenceService with SUT Lite disabled yields false. Any other provider,
		// or SUT Lite enabled, yields true.
		boolean ret = (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(providerId)) || TelephonyCoreUtil.isSutLiteEnabled();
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
		
		// The callees are passed to the dialog so the user can pick numbers for them.
		if (canUserSelectFromMultipleNumbers(options.getCallees())) {
			handleInviteDialog(options.getCallees(), CallUtil.getCallType(options));
			ret = false;
		}

        if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "validateCall", Boolean.valueOf(ret));
		}
		return ret;	
	}
        
        /**
         * Returns true at the first callee that meets all four conditions and false otherwise,
         * including for an empty array. isFPCCEnabled is global, so when it is on this method
         * returns false for every callee list.
         */
        private static boolean canUserSelectFromMultipleNumbers(Person[] callees){
        
         for (int i = 0; i < callees.length; i++) {
             if (TelephonyUtil.isPhoneNumberUsed(callees[i])) {
                if (TelephonyUtil.isMultiplePhoneNumbersFound(callees[i])) {
                    // the user has more than one number, check SUT supported or not
                    if ( (!TelephonyCoreUtil.isSutUser(callees[i])) && !TelephonyCoreUtil.isFPCCEnabled()) {
                        return true;
                    }
                }
             }
         }
         return false;
      }

}
