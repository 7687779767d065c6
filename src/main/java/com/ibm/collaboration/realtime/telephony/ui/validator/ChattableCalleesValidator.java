/*
 * Excludes callees that PeopleUtil.getChattablePersons does not return, and records a reason for
 * each one based on their status or on whether they are external. As in the policy check, a lone
 * callee causes a dialog and a failed validation, while several callees are only recorded; here
 * the lone callee is also recorded. isValid applies the same exclusion of telephone and SIP trunk
 * calls.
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
 * ChattableCalleesValidator
 */
public class ChattableCalleesValidator extends AbstractCallValidator {
	
		
	private static final String CNAME = ChattableCalleesValidator.class.getName();
	private static final Logger LOGGER = Logger.getLogger(ChattableCalleesValidator.class.getPackage().getName());
	
	/**
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallValidator#isValid(com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal)
	 * Not valid for telephone calls or SIP trunk calls
	 */
	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, IS_VALID_METHOD, options);
		}
		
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
		
		PersonInternal[] chattablePersons = PeopleUtil.getChattablePersons(callees);			
		// When the chattable list is as long as the callee list, the per-callee scan is skipped
		// entirely.
		if (chattablePersons.length != callees.length)
		{					
			for (int i = 0; i < callees.length; i++) {
				Person p = callees[i];
				
				boolean equal = false;
				// Linear search using equals over the chattable list, so the cost is callees times
				// chattable persons.
				for (int x = 0; x < chattablePersons.length; x++) {						
					if (p.equals(chattablePersons[x])) {
						equal = true;
						break;
					}
				}
				
				if (! equal) {					
					// The branches are else-ifs, so offline wins over DND, and DND wins over
					// external. The default text covers everything else.
					String errorMsg = Messages.tooltip_cannot_chat;		
					if (p.getStatus() == PeopleUtil.STATUS_OFFLINE){
						errorMsg = Messages.bind(Messages.person_cannot_be_called, p.getDisplayName());
					}
					else if (p.getStatus() == PeopleUtil.STATUS_DND || p.getStatus() == 8){
						errorMsg = Messages.bind(Messages.person_to_call_is_dnd_title, p.getDisplayName());
					}
					else if (p.isExternal())
					{
						errorMsg = Messages.cannot_call_external;					
					}			
					
					CallValidationError error = new CallValidationError(
							2, 
							Messages.cannot_complete_call,
							errorMsg);
					
					// Only a lone callee triggers the dialog and a false result. The person is
					// recorded in either case.
					if (callees.length == 1) {
						handleValidationMessageError(error);
						canCall = false;
					}
					
					setNotCallableWithReason(p, error);
				}
			}
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, VALIDATE_CALL_METHOD, canCall);
		}
		return canCall;
	}
}
