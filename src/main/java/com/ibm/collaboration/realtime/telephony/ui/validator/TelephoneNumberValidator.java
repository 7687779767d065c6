/*
 * Makes a telephone call wait for phone number input when a callee's number is missing or cannot
 * be dialed by the selected provider. isValid limits the check to telephone calls. validateCall
 * asks isPhoneNumberRequired, which first applies TelephonyUtil's own rule to the whole callee
 * list. It then compares each callee's number format with the provider's SIP and H.323 support.
 * When input is needed, the callees go to the inherited handleInviteDialog with "c2c", and the
 * call is held back by returning false.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Checks that the callees' telephone numbers can be dialed by the selected provider.
*/
public class TelephoneNumberValidator extends AbstractCallValidator {

  private static final String CNAME = TelephoneNumberValidator.class.getName();

  private static final Logger LOGGER = Logger.getLogger(
      TelephoneNumberValidator.class.getPackage().getName());

  @Override
  public boolean isValid(CallOptionsInternal callOptionsInternal) {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "isValid", callOptionsInternal);
    }
    // Non-telephone calls skip this validator entirely.
    boolean returnValue = callOptionsInternal.isTelephoneCall();
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "isValid", returnValue);
    }
    return returnValue;
  }

  @Override
  public boolean validateCall(CallOptionsInternal callOptionsInternal) {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "validateCall", callOptionsInternal);
    }
    boolean result = true;
    // A false result here stops the call, and the dialog opened below takes over collecting
    // numbers.
    if (isPhoneNumberRequired(callOptionsInternal)) {
      // Fire up the phone number dialog
      result = false;
      handleInviteDialog(callOptionsInternal.getCallees(), "c2c");
    }
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "validateCall", result);
    }
    return result;
  }

  private boolean isPhoneNumberRequired(CallOptionsInternal callOptionsInternal) {
    Person[] callees = callOptionsInternal.getCallees();
    // This short-circuits before any provider lookup, so the provider is only fetched when this
    // general check passes.
    if (TelephonyUtil.isPhoneNumberRequired(callees)) {
      return true;
    }
    // The provider is resolved from the call's provider ID plus the communityId property.
    ServiceProvider sp = ServiceProviderUtil.getProvider(callOptionsInternal.getServiceProviderId(),
        callOptionsInternal.getProperties().getProperty("communityId"));

    // Both capabilities are read once and reused for every callee in the loop.
    boolean h323Supported = sp.isH323UriSupported();
    boolean sipSupported = sp.isSipUriSupported();
    for (Person person : callees) {
      // Callees not using a phone number are skipped, so their address format never forces the
      // dialog.
      if (TelephonyUtil.isPhoneNumberUsed(person)) {
        String telephone = TelephonyUtil.getTelephone(person);
        // For example, a SIP URI number with a provider lacking SIP support returns true at once.
        // The remaining callees are not examined.
        if ((!sipSupported) && (TelephonyCoreUtil.isSipUri(telephone))) {
          return true;
        }
        if ((!h323Supported) && (TelephonyCoreUtil.isH323Uri(telephone))) {
          return true;
        }
      }
    }
    // Reached only when every used number is in a format the provider accepts, or no callee uses a
    // number.
    return false;
  }
}
