/*
 * Runs a fixed chain of four validators over one call and merges what they report. A sub-validator
 * is skipped when its isValid rejects the options. Otherwise it receives this validator's handler,
 * validates, and adds its not-callable people to the map inherited from AbstractCallValidator. A
 * sub-validator returning false ends both the chain and the call, and the chain also stops once
 * every callee is excluded. Afterwards the handler is asked whether to go on without the excluded
 * people; if the user accepts, the callees in options are narrowed to the callable ones.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CallableCalleesValidator
 */
public class CallableCalleesValidator extends AbstractCallValidator {
	
		
	private static final String CNAME = CallableCalleesValidator.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CallableCalleesValidator.class.getPackage().getName());

	/**
	 * @see com.ibm.collaboration.realtime.telephony.internal.CallValidator#isValid(com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal)
	 * Invalid for STI
	 */
	public boolean isValid(CallOptionsInternal options) {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CNAME, IS_VALID_METHOD, options);
		}

		// Valid unless the ServiceProviderId property equals this one provider id.
		boolean valid = !"com.ibm.collaboration.realtime.telephony.sti.service".equals(options.getProperties().getProperty("ServiceProviderId")); //$NON-NLS-1$ //$NON-NLS-2$
		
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
		// Count of the original callees, compared below with the size of the merged not-callable
		// map.
		int nrOfCallees = options.getCallees().length;
		
		// Order matters. Every validator sees the full original callee list, and one that fails
		// stops all later ones from running.
		List callValidators = new ArrayList();
		callValidators.add(new CalleesPolicyValidator());
		callValidators.add(new SameCommunityValidator());
		callValidators.add(new ChattableCalleesValidator());
		callValidators.add(new ProductVersionValidator());	
		
		for (Iterator i = callValidators.iterator(); i.hasNext(); ) {
			
			CallValidator validator = (CallValidator) i.next();
			if (! validator.isValid(options))
				continue;
			
			// The handler may be null here. In that case the sub-validator's handle methods take
			// their defaults: no dialog, and continue.
			validator.setCallValidationHandler(getCallValidationHandler());
			
			if (! validator.validateCall(options)) {
				// Call validation failed, unable to continue
				canCall = false;
				break;
			}
			
			// Keep track of non-callable people
			setNotCallableWithReason(validator.getNotCallablePeopleWithReasons());			

			// Special case, if all callees have been removed, don't continue the validation
			if (getNotCallablePeople().size() == nrOfCallees)
				break;
		}

		// Example: there are three callees, A, B and C. The policy validator excludes A, and the
		// chattable validator excludes A again. The map is keyed by person, so it holds one entry,
		// and the callable set is {B, C}. If the user accepts, options end up with only B and C.
		if (canCall) {
			// Keep track of callable people
			Set callablePeople = getCallablePeople(options.getCallees());

			if (getNotCallablePeopleWithReasons().size() > 0) {
				//some users do not qualify to be called
				canCall = handleNotCallablePeople(getNotCallablePeopleWithReasons(), callablePeople);
				if (canCall) {
					//reset callees set for options
					options.setCallees((Person[])callablePeople.toArray(new Person[callablePeople.size()]));
				}	
			}
			
			// Even after the user accepts, a call with every callee excluded is refused.
			if (getNotCallablePeople().size() == nrOfCallees) {
				// No one is available, unable to continue
				canCall = false;
			}
		}
		
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, VALIDATE_CALL_METHOD, canCall);
		}
		return canCall;
	}
}
