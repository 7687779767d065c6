/*
 * Checks that online callees of a non-telephone, non-SIP-trunk call report a usable product
 * version through the prodVersion capability. The outcome depends on the number of callees. A
 * single callee with a bad version stops the call with an error message. With several callees,
 * each bad one is only marked not callable, and the call continues with the rest. Offline callees
 * are never checked.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class used to validate that the online callees of an SUT call 
 * report a product version newer than 8.0
 */
public class ProductVersionValidator extends AbstractCallValidator
{
	private static final String CNAME = ProductVersionValidator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(ProductVersionValidator.class.getPackage().getName());
	public ProductVersionValidator(){}

	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, "isValid", options);
		}
		// Applies only when the call is neither flagged as a telephone call nor a SIP trunk call
		// for the current provider and callees.
		boolean ret = (!options.isTelephoneCall()) && 
						(!ServiceProviderUtil.isSIPTrunkCall(
								options.getServiceProviderId(), 
								options.getCallees()));
		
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
		for (int i = 0; i < callees.length; i++ ) {
			Person callee = callees[i];
			// Offline callees are skipped because they report no capability value to check.
			if (callee.getStatus() != PeopleUtil.STATUS_OFFLINE) {
				String capKeyValue = ((PersonInternal)callee)
					.getCapablityValue("com.ibm.st.cap.prodVersion");
				// Null, "unknown" and any value starting with "8.0" are rejected. For example,
				// "8.0.2" fails, while "8.5", "9.0" and plain "8" pass. The cast requires every
				// online callee to be a PersonInternal.
				if (capKeyValue == null || capKeyValue.startsWith("8.0") || capKeyValue.equals("unknown")) {
					CallValidationError err =
									new CallValidationError(2,
											com.ibm.collaboration.realtime.telephony.core.strings.Messages.incompatible_version,
											com.ibm.collaboration.realtime.telephony.core.strings.Messages.bind(com.ibm.collaboration.realtime.telephony.core.strings.Messages.person_incompatible_version_msg, callee.getDisplayName())
									);

					// One callee means the whole call fails. With several callees, only that
					// person is marked with the error, and ret stays true even if every callee
					// gets marked.
					if (callees.length == 1) { // single person
						handleValidationMessageError(err);
						ret = false;
					} else { // multiple persons
						setNotCallableWithReason(callee, err);
					}
				}
			}
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "validateCall", Boolean.valueOf(ret));
		}
		return ret;	
	}
}
