/*
 * Turns STI failure and service-error events into user messages taken from Errors. Failed-call
 * reason strings and numeric reason codes each select a message, with the generic
 * unrecoverable-call text as the fallback. A failed or invalid number is appended to the message
 * when the event carries one.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.sti.strings.Errors;

import org.eclipse.osgi.util.NLS;

public class STIMessageHandler
{
    public static String getErrorMessage(final FailedEvent failedEvent)
    {
        final String remotePhone = null;
        // Used when the reason is null or none of the listed strings; calling equals on the
        // literals keeps a null reason from throwing.
        String errorMessage = Errors.unrecoverableCallError;

        final String reason = failedEvent.getReason();
        
        if ("busy".equals(reason) || "callForwardBusy".equals(reason))
        {
            errorMessage = Errors.busyError;
        }
        else if ("doNotDisturb".equals(reason))
        {
            errorMessage = Errors.dndError;
        }
        else if ("outOfService".equals(reason))
        {
            errorMessage = Errors.outOfServiceError;
        }
        else if ("reorderTone".equals(reason)) 
        {
            errorMessage = Errors.invalidNumberError;
        }

        // The address is appended even to the generic fallback message.
        return appendNumberToErrorMessage(errorMessage, failedEvent.getAddressUri());
    }

    public static String getErrorMessage(final ServiceErrorEvent serviceErrorEvent)
    {
        String message = null;

        // Codes are grouped into the ranges 1-6, 16-17 and 32-38 plus 39 and 71; any other code,
        // such as 7 or 40, gets the generic call error.
        switch (serviceErrorEvent.getReasonCode())
        {
            // Service unavailable
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                message = Errors.stiServiceUnavailable;
                break;

            // Rules could not be saved
            case 16:
            case 17:
                message = Errors.saveRulesError;
                break;

            // Device list problems
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                message = Errors.devicesError;
                break;

            // Invalid preferred number; the reason carries the number
            case 39:
                // Uses the same tel: stripping and context removal as failed-call addresses.
                message = appendNumberToErrorMessage(Errors.invalidPreferredNumber, serviceErrorEvent.getReason());
                break;

            case 71:
                message = Errors.cannotDisconnectParticipant;
                break;

            default:
                message = Errors.unrecoverableCallError;
        }

        return message;
    }

    private static String appendNumberToErrorMessage(final String message, final String addressUri)
    {
        String newMessage = message;
        
        // A null or empty address leaves the message unchanged.
        if (addressUri != null && addressUri.length() > 0) 
        {
            if (addressUri.startsWith(STIConstants.TEL_PREFIX)) 
            {
                // substring(4) drops the four-character tel: prefix, so tel:+15551234 becomes
                // +15551234 before context removal; the bound text is appended to the message
                // rather than replacing it.
                newMessage += NLS.bind(Errors.failedNumber, STIUtil.removeContextFromPhoneNumber(addressUri.substring(4)));
            }
            else 
            {
                newMessage += NLS.bind(Errors.failedNumber, STIUtil.removeContextFromPhoneNumber(addressUri));
            }
        }
        
        return newMessage;
    }
}
