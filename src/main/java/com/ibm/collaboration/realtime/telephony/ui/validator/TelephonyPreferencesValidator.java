/*
 * Stops a call whose provider needs telephony preferences the user has not yet set. isValid
 * excludes two provider IDs, so they skip this check. validateCall asks TelephonyUtil whether the
 * preferences for the call's community and provider are complete. If not, it shows an information
 * dialog with a link to the telephony service settings and returns false.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.TelephonyMessageDialog;
import com.ibm.collaboration.realtime.telephony.ui.utils.MessageUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TelephonyPreferencesValidator extends AbstractCallValidator {

  private static final String CNAME = TelephonyPreferencesValidator.class.getName();

  private static final Logger LOGGER =
      Logger.getLogger(TelephonyPreferencesValidator.class.getPackage().getName());

  public boolean isValid(CallOptionsInternal callOptionsInternal) {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "isValid", callOptionsInternal);
    }
    String serviceProviderId = callOptionsInternal.getServiceProviderId();
    // Both comparisons call equals on the constant, so a null provider ID counts as valid and gets
    // checked.
    boolean isValid =
        (!"com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProviderId)) &&
        (!"com.ibm.collaboration.realtime.telephony.sti.service".equals(serviceProviderId));

    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "isValid", isValid);
    }
    return isValid;
  }

  public boolean validateCall(CallOptionsInternal callOptionsInternal) {
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "validateCall", callOptionsInternal);
    }
    String serviceProviderId = callOptionsInternal.getServiceProviderId();
    // A null community ID is passed through unchanged to the preference check.
    String communityId = callOptionsInternal.getProperties().getProperty("communityId");
    boolean isValid = true;
    // The community comes first and the provider second in this call.
    if (!TelephonyUtil.validateTelephonyPreferences(communityId, serviceProviderId)) {
      LOGGER.log(Level.FINE, CNAME + " " + "validateCall" + " - Required telephony preferences have not been set.");

      // The dialog gets a new Shell on the default Display as its parent. The last argument
      // supplies the action behind the dialog's link to the telephony service settings
      // preferences.
      TelephonyMessageDialog.openInformationContainingLink(
          new Shell(Display.getDefault()),
          Messages.could_not_start_call,
          Messages.prop_not_set_err,
          MessageUtil.getShowTelehonyServiceSettingsPreferencesAction());
      // Set after the dialog call, so the call is refused whatever the user does in the dialog.
      isValid = false;
    }
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "validateCall", isValid);
    }
    return isValid;
  }
}
