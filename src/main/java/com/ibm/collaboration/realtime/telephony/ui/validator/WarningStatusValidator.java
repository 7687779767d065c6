/*
 * Runs a warning-status check on the single person being called. isValid always returns true, so
 * every call reaches validateCall. validateCall passes the only callee and the call type from
 * CallUtil to the inherited handleWarningStatus and returns its answer.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.CallUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WarningStatusValidator extends AbstractCallValidator {

  private static final String CNAME = WarningStatusValidator.class.getName();

  private static final Logger LOGGER =
      Logger.getLogger(WarningStatusValidator.class.getPackage().getName());

  public boolean isValid(CallOptionsInternal callOptionsInternal) {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "isValid", callOptionsInternal);
    }
    // Constant true: the callee count is only checked later, in validateCall.
    boolean returnValue = true;
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "isValid", returnValue);
    }
    return returnValue;
  }

  public boolean validateCall(CallOptionsInternal callOptionsInternal) {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "validateCall", callOptionsInternal);
    }
    boolean result = true;
    Person[] callees = callOptionsInternal.getCallees();

    // Only one-to-one calls are checked; zero or several callees leave result true.
    if (callees.length == 1) {
      // The inherited handler decides the outcome, so its return value becomes this validator's
      // result.
      result = handleWarningStatus(callees[0], CallUtil.getCallType(callOptionsInternal));
    }
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "validateCall", result);
    }
    return result;
  }
}
