/*
 * Checks that the call's service provider can be found and, for telephone calls, that it can place
 * them. isValid always returns true, so validateCall runs for every call. validateCall reads the
 * provider ID and community ID from the call's properties. It looks the provider up through a
 * ServiceProviderManager from ProviderFactory and checks its telephony capability. Each failure
 * reports a CallValidationError with code 1 through the inherited handleValidationMessageError and
 * makes validateCall return false.
 */
package com.ibm.collaboration.realtime.telephony.ui.validator;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CallValidationError;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class ServiceAvailableValidator extends AbstractCallValidator {

  /**
   * Passed as the source class name in the FINER entering and exiting trace records.
   */
  private static final String CNAME = ServiceAvailableValidator.class.getName();

  /**
   * Named after the package, so Logger.getLogger returns the same logger to every class in this
   * package that asks for that name.
   */
  private static final Logger LOGGER =
      Logger.getLogger(ServiceAvailableValidator.class.getPackage().getName());

  @Override
  public boolean isValid(CallOptionsInternal callOptionsInternal) {
    // The level check skips building the trace record when FINER logging is off.
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.entering(CNAME, "isValid", callOptionsInternal);
    }
    // Constant true: this validator never opts out, whatever the call options hold.
    boolean returnValue = true;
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

    boolean isValid = true;

    // A missing property yields null, which the next branch treats as no provider selected.
    String serviceProviderId = callOptionsInternal.getProperties().getProperty("ServiceProviderId");
    if (serviceProviderId == null) {
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.fine("The service provider ID from CallOptionsInternal is null");
      }
      isValid = false;
      // A missing ID is reported the same way as an unknown provider.
      serverUnavailable();
    } else {
      // Only used in the lookup for internal conferencing providers; it may be null here.
      String serviceProviderCommunityId = callOptionsInternal.getProperties().getProperty("communityId");
      ServiceProviderManager serviceProviderManager = ProviderFactory.getInstance().createServiceProviderManager();
      ServiceProvider serviceProvider = null;
      // Internal conferencing providers are looked up by ID together with community, and all other
      // providers by ID alone.
      if (ServiceProviderUtil.isInternalConferencingProvider(serviceProviderId)) {
        serviceProvider = serviceProviderManager.getProvider(serviceProviderId, serviceProviderCommunityId);
      } else {
        serviceProvider = serviceProviderManager.getProvider(serviceProviderId);
      }
      if (serviceProvider == null) {
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.fine("The ServiceProviderManager has no available ServiceProvider object whose ID= " +
                  serviceProviderId);
        }
        isValid = false;
        serverUnavailable();
      } else {
        // Calls that are not telephone calls pass as soon as a provider is found.
        if ((callOptionsInternal.isTelephoneCall()) && (!isTelephonyServiceAvailable(serviceProvider))) {
          isValid = false;
          // Code 1 with the telephony_not_available title. NLS.bind puts the provider's display
          // name into the message template's placeholder.
          CallValidationError error =
              new CallValidationError(
                  1,
                  Messages.telephony_not_available,
                  NLS.bind(Messages.selected_provider_does_not_support_telephony,
				  serviceProvider.getDisplayName()));
          handleValidationMessageError(error);
        }
      }
    }
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.exiting(CNAME, "validateCall", isValid);
    }
    return isValid;
  }

  /**
   * Shared by the missing-ID and missing-provider cases. It uses server_unavailable as both the
   * title and the message.
   */
  private void serverUnavailable() {
    CallValidationError error =
        new CallValidationError(
            1,
            Messages.server_unavailable,
            Messages.server_unavailable);
    handleValidationMessageError(error);
  }

  private boolean isTelephonyServiceAvailable(ServiceProvider serviceProvider) {
    // This provider ID skips the URI checks below, and its answer comes only from whether SUT Lite
    // is enabled.
    if ("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService".equals(serviceProvider.getId())) {
      return TelephonyCoreUtil.isSutLiteEnabled();
    }

    // Other providers need tel or H.323 URI support. For example, a provider supporting only SIP
    // URIs gets false here.
    if (!serviceProvider.isTelUriSupported() && !serviceProvider.isH323UriSupported()) {
      return false;
    }

    return true;
  }
}
