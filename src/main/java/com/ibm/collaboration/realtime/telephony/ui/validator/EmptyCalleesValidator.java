/*
 * Rejects a call whose options carry no callees and opens an invite dialog for the call's type
 * instead. isValid accepts every options object, so validateCall does the real check: it returns
 * false once the dialog has been shown, and true otherwise.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EmptyCalleesValidator extends AbstractCallValidator
{
    private static final String CNAME = EmptyCalleesValidator.class.getName();
    private static final Logger LOGGER = Logger.getLogger(EmptyCalleesValidator.class.getPackage().getName());
	public EmptyCalleesValidator(){}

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
		Person[] callees = options.getCallees();
        // A null array and an empty array are treated the same. The dialog is raised before false
        // is returned, so the caller only has to stop the call.
        if (callees == null || callees.length == 0) {
        	handleInviteDialog(CallUtil.getCallType(options));
        	ret = false;
        }

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CNAME, "validateCall", Boolean.valueOf(ret));
		}
		return ret;
	}
}
