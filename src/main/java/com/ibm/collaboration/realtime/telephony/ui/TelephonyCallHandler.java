package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.TransferAttendedCall;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.headset.HeadsetAdapter;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

/**
 * The TelephonyCallHandler class is used internally by the UI portion of the
 * telephony component. The TelephonyCallHandler methods handle the basic
 * telephony API functions such as accepting, forwarding, and rejecting incoming
 * calls.
 * 
 * @see com.ibm.collaboration.realtime.telephony.ui.CallHandler CallHandler
 *      object
 */
public class TelephonyCallHandler
{

    /**
     * Public, static and not final, so any caller can reassign it; it is not read anywhere in this
     * class.
     */
    public static String INTERNAL_SERVICE_PROVIDER_PREFIX = "com.ibm.mediaserver.";


    private static final Logger logger = Logger.getLogger(TelephonyCallHandler.class.getPackage().getName());
    private static final String CNAME = TelephonyCallHandler.class.getName();

    /**
     * Maps a participant email to the time in milliseconds when it was added. Entries are not
     * removed on a timer; isAutoConnect drops a stale entry only when it is queried.
     */
    private static Hashtable<String, Long> autoConnect = new Hashtable<String, Long>();
    private static Address[] _telephonyCallback;
    private static Address _callAddress;
    /**
     * Call ID to participant email. A second put for the same call ID replaces the earlier email.
     */
    private static Hashtable<String, String> inviteStatus = new Hashtable<String, String>();
    /**
     * Participants waiting to be added once a call exists, keyed by call ID;
     * addQueuedParticipantsToCall consumes each entry once.
     */
    private static Hashtable<String, QueuedParticipants> queuedParticipants = new Hashtable<String, QueuedParticipants>();

    /**
     * These flags are plain statics with no synchronization. The job thread and callers can race
     * on them, which is why the job checks initialized again.
     */
    private static boolean isListening = false;
    private static boolean initialized = false;
    private static boolean videoPreviewOpen = false;
    private static HeadsetAdapter headsetAdapter = new HeadsetAdapter();

    /**
     * Exceptions from the call manager are swallowed, so shutdown always continues whatever state
     * the manager is in.
     */
    public static void destroy()
    {
        try
        {
            getCallManager().destroy();
        }
        catch (TelephonyServiceException e)
        {
            // ignore
        }
    }

    /**
     * Returns at once and never reports failure. Initialization runs on a background job, so
     * callers must not assume the call manager is ready when this returns.
     */
    public static void initialize()
    {
        if (!initialized)
        {
            Job job = new Job("TelephonyCallHandler initialization job")
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    // A second check, because several jobs may be scheduled before the first one
                    // sets the flag.
                    if (!initialized)
                    {
                        try
                        {
                            getCallManager().initialize();
                            // Set only after the call manager initializes without an exception, so
                            // a failed attempt leaves it false and a later call retries.
                            initialized = true;

                            // Initialize the UI plugin after the call manager
                            // has been initialized
                            TelephonyUIPlugin.getDefault().initialize();
                        }
                        catch (TelephonyServiceException e)
                        {
                            // A failure is only logged. The job still returns OK, so the job
                            // framework never sees an error.
                            if (logger.isLoggable(Level.SEVERE))
                            {
                                logger.log(Level.SEVERE, e.getLocalizedMessage());
                            }
                        }
                    }
                    return Status.OK_STATUS;
                }
            };
            // Delayed by 500 ms rather than started immediately.
            job.schedule(500);
        }
    }

    /**
     * Returns a set of service provider IDs for all service providers that
     * handle a specific service type.
     * 
     * @param serviceType
     *            Service type.
     * @return Set of service provider IDs.
     */
    public static Set<String> getServiceProviderIds(String serviceType)
    {
        Set<String> serviceProviderIds = new HashSet<String>();
        // Provider entries are cast to ServiceProvider; any other element type would throw
        // ClassCastException. Duplicate IDs collapse into one entry of the set.
        List serviceProviders = ProviderFactory.getInstance().createServiceProviderManager().getProviders(serviceType);

        for (int i = 0, size = serviceProviders.size(); i < size; ++i)
        {
            ServiceProvider serviceProvider = (ServiceProvider) serviceProviders.get(i);
            serviceProviderIds.add(serviceProvider.getId());
        }
        return serviceProviderIds;
    }

    /**
     * Returns a set of community IDs for all communities that have service
     * providers.
     * 
     * @return Set of service community IDs.
     */
    public static Set<String> getCommunitiesWithServiceProviders()
    {
        Set<String> communityIds = new HashSet<String>();
        List serviceProviders = ProviderFactory.getInstance().createServiceProviderManager().getProviders();

        for (int i = 0, size = serviceProviders.size(); i < size; ++i)
        {
            ServiceProvider serviceProvider = (ServiceProvider) serviceProviders.get(i);
            communityIds.add(serviceProvider.getCommunityId());
        }
        return communityIds;
    }

    /**
     * Returns the configuration of the first provider of this type whose ID equals providerId, or
     * null when none matches. A null providerId never matches.
     */
    public static Properties getProperties(String serviceType, String providerId)
    {
        List serviceProviders = ProviderFactory.getInstance().createServiceProviderManager().getProviders(serviceType);

        for (int i = 0, size = serviceProviders.size(); i < size; ++i)
        {
            ServiceProvider serviceProvider = (ServiceProvider) serviceProviders.get(i);
            if (serviceProvider.getId().equals(providerId))
            {
                Properties sip = serviceProvider.getConfigurationProperties();
                return sip;
            }
        }
        return null;
    }

    /**
     * Idempotent. The flag is set after CListener starts, so an exception from CListener leaves
     * isListening false and the headset adapter unstarted.
     */
    public static void startListening()
    {
        if (!isListening)
        {
            // Create the call listener...waiting for calling events
            CListener.startListening(getCallManager());
            isListening = true;
            headsetAdapter.startListening();
            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, LogMessages.TelephonyCallHandler_1);
            }
        }
    }

    /**
     * Returns null when the capability is unsupported, so callers must check the result before
     * using it.
     */
    public static AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException
    {
        if (getCallManager().isCapabilitySupported("avDeviceControl"))
        {
            return getCallManager().getAudioVideoDeviceController();
        }
        return null;
    }

    public static void stopListening()
    {
        if (isListening)
        {
            CListener.stopListening(getCallManager());
            isListening = false;
            headsetAdapter.stopListening();
        }
    }

    public static void enableTelephony()
    {
        // Start listening for call events
        if (!isListening)
        {
            startListening();
        }
    }

    /**
     * Method used to reject incoming calls.
     * 
     * @param fromAddressUri
     *            Identifies the incoming call to reject.
     * @throws TelephonyServiceException
     *             if the call cannot be rejected.
     */
    public static void rejectCall(String fromAddressUri) throws TelephonyServiceException
    {
        // The ring is stopped first, even when the rejection is unsupported and therefore skipped,
        // which leaves the call to ring nowhere.
        TelephonyUIPlugin.getDefault().stopIncomingRing(fromAddressUri);
        if (getCallManager().isCapabilitySupported("rejectIncomingCall"))
        {
            getCallManager().rejectIncomingCall(fromAddressUri);
        }
    }

    /**
     * Method used to forward incoming calls. The incoming call is forwarded to
     * the provided address URI.
     * 
     * @param fromAddressUri
     *            Identifies the incoming call to forward.
     * @param forwardToAddressUri
     *            Address URI of the party to forward the incoming call to.
     * @param incomingCallEvent
     *            The incoming call event.
     * @throws TelephonyServiceException
     *             if the call cannot be forwarded.
     */
    public static void forwardIncomingCall(String fromAddressUri, String forwardToAddressUri,
                                           IncomingCallEvent incomingCallEvent)
        throws TelephonyServiceException
    {
        // Create the new phone number address
        Address forwardAddress = TelephonyCoreUtil.createAddress(
            PeopleUtil.getLocalPerson(incomingCallEvent.getCommunityId()), forwardToAddressUri);

        // forward the incoming call to the new phone number
        TelephonyUIPlugin.getDefault().stopIncomingRing(fromAddressUri);
        // The ring has already stopped, so a redirect failure leaves a silent incoming call.
        getCallManager().redirectIncomingCall(fromAddressUri, forwardAddress);
    }

    public static void forwardIncomingCall(String fromAddressUri, Address forwardAddress)
        throws TelephonyServiceException
    {
        // forward the incoming call to the new phone number
        TelephonyUIPlugin.getDefault().stopIncomingRing(fromAddressUri);
        getCallManager().redirectIncomingCall(fromAddressUri, forwardAddress);
    }

    public static void transferCall(String callId, Address transferToAddress)
        throws TelephonyServiceException
    {
        // No null check. An unknown callId makes this throw NullPointerException.
        Call call = CallHandler.getCall(callId);
        call.transferCall(transferToAddress);
    }

    public static void mergeCalls(String primaryCallId, String name1, String secondaryCallId, String name2)
        throws TelephonyServiceException
    {
        String confirmationText = NLS.bind(Messages.merge_confirmation_text, name1, name2);
        // A modal confirmation with no parent shell; it must run on the UI thread. Declining it
        // does nothing.
        if (MessageDialog.openConfirm(null, Messages.merge_active_calls, confirmationText))
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("merge calls " + primaryCallId + " and " + secondaryCallId); //$NON-NLS-1$ //$NON-NLS-2$
            }
            Call primary = CallHandler.getCall(primaryCallId);
            Call secondary = CallHandler.getCall(secondaryCallId);
            primary.mergeCalls(secondary);
        }
    }

    /**
     * Answer Phone Call occurs here
     */
    public static void acceptIncomingCall(String id, IncomingCallEvent incomingCallEvent, Address address,
                                          String callLabel)
        throws TelephonyServiceException
    {
        String methodName = "acceptIncomingCall"; //$NON-NLS-1$
        if (id == null)
        {
            // A null id falls back to the event's call ID, so incomingCallEvent must be non-null
            // either way.
            id = incomingCallEvent.getCallId();
        }
        // Reuses a listener created earlier for this call, so the same call does not get two
        // listeners.
        CListener listener = CListener.getListener(id, incomingCallEvent);
        // With certain flows, we may have already created a listener for this
        // call, so use that listener otherwise create one now.
        if (listener == null)
        {
            listener = new CListener(id);
        }
        // Stop sound for incoming call
        TelephonyUIPlugin.getDefault().stopIncomingRing(id);

        // Connect the incoming call (ie: answer the call). Note, at this point,  
        // just connect the VoIP call and allow the listener to handle any callback
        // or add caller to complete the process.
        // 
        Call call = null;
        // Built before the try, so a null address throws NullPointerException instead of being
        // logged.
        CallOptions callOptions = getCallOptions(incomingCallEvent, address.getAddressUri());
        // A connect failure is only logged and the method returns normally. call may then be null,
        // which the final log message shows as a delayed call.
        try
        {
            // If the call manager already has a call, add the call listener
            // to it and connect it.

            call = getCallManager().getCall(id);
            // An existing call gets the listener before connecting, so no events raised during
            // connect are missed.
            if (call != null)
            {
                // Add the listener to the existing call.
                call.addListener(listener);
                call.connectIncomingCall(callOptions);
            }
            else
            {
                call = getCallManager().connectIncomingCall(id, callOptions, listener);
            }
            // Only add the call back Address ...the listener is already added
            call.addParticipant(address);
        }
        catch (TelephonyServiceException e)
        {
            logger.log(Level.WARNING, e.getMessage(), e);
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, LogMessages.TelephonyCallHandler_3 + id);
        }

        if (logger.isLoggable(Level.FINE))
        {
            TelephonyCallHandler.logCallOptions(CNAME, methodName, callOptions);
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger
                    .log(
                        Level.FINE,
                        NLS.bind(LogMessages.accepted_call, new String[]
                        {
                                id,
                                id,
                                call == null ? "call on delay" : call.getId()
                        }));
        }

    }

    public static CallOptions getCallOptions(IncomingCallEvent incomingCallEvent, String addressUri)
    {
        Properties properties = null;
        Object data = incomingCallEvent.getProviderData();
        // The instanceof test already excludes null, so the two null checks are redundant but
        // harmless.
        if (data != null && data instanceof CallOptions)
        {
            CallOptions originalCallOptions = (CallOptions) data;
            if (originalCallOptions != null)
            {
                properties = originalCallOptions.getProperties();
            }
        }
        if (properties == null)
        {
            properties = new Properties();
        }
        // An existing provider ID from the original options is kept; the other keys below are
        // always overwritten.
        if (!properties.containsKey("ServiceProviderId"))
        {
            properties.setProperty("ServiceProviderId", "");
        }
        // Example: an event with call ID c1 in community x gives placeId=c1 and communityId=x. A
        // null addressUri is stored as an empty string.
        properties.setProperty("placeId", incomingCallEvent.getCallId());
        properties.setProperty("communityId", incomingCallEvent.getCommunityId());
        properties.setProperty("addressUri", addressUri != null ? addressUri : ""); //$NON-NLS-1$
        // Add the incoming call event
        properties.put("incomingCallEvent", incomingCallEvent);

        CallOptions callOptions = CallFactory.getInstance().createCallOptions();
        callOptions.setProperties(properties);

        if (incomingCallEvent.isVideoCall())
        {
            callOptions.setVideoCall(true);
        }

        return callOptions;
    }

    public static void addQueuedParticipantsToCall(Call call)
    {
        // Removed before use, so the queue is applied at most once per call ID, even when adding
        // participants fails.
        QueuedParticipants qp = queuedParticipants.remove(call.getId());
        if (qp != null && qp.getCount() > 0)
        {
            try
            {
                // Sets the invitation message first so it is in place before the participants are
                // invited.
                if (qp.getInvitationMessage() != null && call.isCapabilitySupported("setCallProperty"))
                {
                    call.setProperty("invitationMessage", qp.getInvitationMessage());
                }
                call.addParticipants(qp.getAddresses());

            }
            catch (TelephonyServiceException e)
            {
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Method used to end an existing call.
     * 
     * @param callId
     *            ID of the existing call to end.
     * @param leaveCall
     *            use the leave call API to end the call instead of end call API
     */
    public static void endCall(String callId, boolean leaveCall) throws TelephonyServiceException
    {
        Call call = CallHandler.getCall(callId);

        if (call == null)
        {
            return;
        }

        // Determine if moderator allocation needs to be reallocated.
        // This only happens when the moderator is the local participant
        // ...AND...
        // When they planning on not just leaving the call. If
        // they are just leaving the call, then they maintain
        // moderator status.
        //

        boolean reallocModeratorStatus = false;
        // Read before ending the call, because the local participant's moderator state may not be
        // available once the call ends.
        if (call.getModerators() != null)
        {
            reallocModeratorStatus = call.getModerators().contains(call.getLocalParticipant());
        }

        // When leaving is not supported, a leave request falls back to ending the call. The call
        // is still not marked unready, because leaveCall is true.
        if (leaveCall && getCallManager().isCapabilitySupported("leaveCall"))
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.finer("Leaving call " + callId);
            }
            call.leaveCall();
        }
        else
        {
            if (logger.isLoggable(Level.FINER))
            {
                logger.finer("Ending call " + callId);
            }
            call.endCall();
        }

        // Only an ending moderator releases the role; a participant who leaves keeps moderator
        // status.
        if (reallocModeratorStatus && !leaveCall)
        {
            // Mark the call as not ready so the moderator status for this
            // call can be reallocated
            CallHandler.setCallReady(callId, false);
        }

    }

    public synchronized static void createTelephonyCallback(Address[] telephonyCallback)
    {
        _telephonyCallback = telephonyCallback;
    }

    /**
     * Returns the stored callbacks and clears them atomically, so each set is handed out once. The
     * result is null when none are stored.
     */
    public synchronized static Address[] removeTelephonyCallback()
    {
        Address[] backup = _telephonyCallback;
        _telephonyCallback = null;
        return backup;
    }

    /**
     * Fetched again on every call; the result is never cached here.
     */
    public static CallManagerInternal getCallManager()
    {
        return (CallManagerInternal) CallFactory.getInstance().createCallManager();
    }

    /**
     * Auto connect methods. An auto connect entry expires five seconds after
     * it was added.
     */
    public static void addAutoConnect(String participantEmail)
    {
        autoConnect.put(participantEmail, System.currentTimeMillis());
    }

    /**
     * The entry lasts 5000 ms. Example: added at t=1000, queried at t=6000 it is still valid, at
     * t=6001 it is dropped and false is returned. The check and the later get or remove are not
     * atomic.
     */
    public static boolean isAutoConnect(String participantEmail)
    {
        if (autoConnect.containsKey(participantEmail))
        {
            final long timeAllowed = 5000;
            long data = autoConnect.get(participantEmail);
            long timePassed = System.currentTimeMillis() - data;
            if (timePassed > timeAllowed)
            {
                autoConnect.remove(participantEmail);
                return false;
            }
            return true;
        }
        return false;
    }

    public static void removeAutoConnect(String participantEmail)
    {
        autoConnect.remove(participantEmail);
    }

    public static void addInviteStatus(String callId, String participantEmail)
    {
        inviteStatus.put(callId, participantEmail);
    }

    public static void removeInviteStatus(String callId)
    {
        inviteStatus.remove(callId);
    }

    public static String getInviteStatus(String callId)
    {
        return inviteStatus.get(callId);
    }

    public static void resetInviteStatus()
    {
        inviteStatus.clear();
        // After clear() the map is always empty, so this only controls the log level.
        if (inviteStatus.isEmpty() && logger.isLoggable(Level.FINE))
        {
            logger.fine(LogMessages.TelephonyCallHandler_19);
        }
    }

    public static Address getTelephonyCallAddress()
    {
        return _callAddress;
    }

    public static void setTelephonyCallAddress(Address ca)
    {
        _callAddress = ca;
    }

    public static MediaPlayer getAudioFilePlayer() throws TelephonyServiceException
    {
        return getCallManager().getAudioPlayer();
    }

    public static void playAlertSound(final String soundFile)
    {
        Job job = new Job("Play sound") //$NON-NLS-1$
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    try
                    {
                        MediaPlayer player = TelephonyCallHandler.getAudioFilePlayer();
                        player.play(soundFile);
                    }
                    catch (Exception e)
                    {
                        if (logger.isLoggable(Level.SEVERE))
                        {
                            logger.log(Level.SEVERE, LogMessages.alert_incoming_call + e);
                        }
                    }
                    return Status.OK_STATUS;
                }
            };
        job.schedule();
    }

    public static void handleNetworkDisconnect()
    {
    }

    /**
     * Handles the case where an incoming call needs to be enabled for
     * incoming/outcoming audio after an alert request is received from the
     * server.
     * 
     * @param incomingCallEvent
     *            Incoming call event object.
     * @throws TelephonyServiceException
     *             If there is a problem answering the call.
     */
    public static void handleIncomingCallAccepted(IncomingCallEvent incomingCallEvent)
        throws TelephonyServiceException
    {
        String methodName = "handleIncomingCallAccepted"; //$NON-NLS-1$

        // Need to connect media here.
        String callId = incomingCallEvent.getCallId();
        // Looked up by ID only, unlike acceptIncomingCall, which also passes the event.
        CListener listener = CListener.getListener(callId);
        // With certain flows, we may have already created a listener for this
        // call, so use that listener otherwise create one now.
        if (listener == null)
        {
            listener = new CListener(callId);
        }

        CallOptions callOptions = getCallOptions(incomingCallEvent, incomingCallEvent.getAddressUri());
        // Connect the incoming call (ie: answer the call). Note, at this point,
        // just connect the VoIP call and allow the listener to handle any
        // callback or add caller to complete the process.
        //
        Call call = getCallManager().getCall(callId);
        // Unlike acceptIncomingCall, failures here are thrown to the caller and no participant is
        // added.
        if (call != null)
        {
            // Listener needs to be added to the existing call.
            call.addListener(listener);
            call.connectIncomingCall(callOptions);
        }
        else
        {
            call = getCallManager().connectIncomingCall(callId, callOptions, listener);
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, LogMessages.TelephonyCallHandler_3 + callId);
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger
                    .log(
                        Level.FINE,
                        NLS.bind(LogMessages.accepted_call, new String[]
                        {
                                callId,
                                callId,
                                call.getId()
                        }));
        }
        if (logger.isLoggable(Level.FINE))
        {
            TelephonyCallHandler.logCallOptions(CNAME, methodName, callOptions);
        }
    }

    public static void addToQueuedParticipants(String id, QueuedParticipants participants)
    {
        queuedParticipants.put(id, participants);
    }

    public static boolean isVideoPreviewOpen()
    {
        return videoPreviewOpen;
    }

    public static void setVideoPreviewOpen(boolean videoPreviewOpen)
    {
        TelephonyCallHandler.videoPreviewOpen = videoPreviewOpen;
    }

    public static void stopVideoPreview()
    {
        // The flag is cleared before stopping, so a failure is not retried. A null controller when
        // the capability is unsupported causes a NullPointerException.
        if (videoPreviewOpen)
        {
            videoPreviewOpen = false;
            try
            {
                getAudioVideoDeviceController().stopLocalPreview();
            }
            catch (TelephonyServiceException e)
            {
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    public static void logCallOptions(String className, String methodName, CallOptions callOptions)
    {
        Properties localCallOptionsProperties = callOptions.getProperties();
        logger.logp(Level.FINE, className, methodName, "call options for callID "
                                                       + localCallOptionsProperties.getProperty("placeId")
                                                       + " are:\n" + "max video bit rate: "
                                                       + callOptions.getMaximumVideoBitRate() + "\n" + "addressURI: "
                                                       + localCallOptionsProperties.getProperty("addressUri")
                                                       + "\n" + "communityID: "
                                                       + localCallOptionsProperties.getProperty("communityId")
                                                       + "\n" + "serviceProviderID: "
                                                       + localCallOptionsProperties.getProperty("ServiceProviderId"));
    }

    public static void logParticipantAddress(String className, String methodName, String callId, Address originAddress)
    {
        logger.logp(Level.FINE, className, methodName, "Address values for callID " + callId + " are: \n"
                                                       + "participantName: " + originAddress.getParticipantName()
                                                       + "\n" + "participantID: " + originAddress.getParticipantId()
                                                       + "\n" + "addressURI: " + originAddress.getAddressUri() + "\n"
                                                       + "deviceID: " + originAddress.getDeviceId() + "\n"
                                                       + "communityID: " + originAddress.getCommunityId() + "\n");
    }

    public static void beginTransfer(boolean attended, String callId)
        throws TelephonyServiceException
    {
        Call call = CallHandler.getCall(callId);
        // Calls that do not support attended transfer are silently ignored, and so is an unknown
        // callId.
        if (call instanceof TransferAttendedCall)
        {
            TransferAttendedCall acall = (TransferAttendedCall) call;
            acall.beginAttendedTransfer(attended);
        }
    }

    public static void finishTransfer(String callId, Address transferTo)
        throws TelephonyServiceException
    {
        Call call = CallHandler.getCall(callId);
        if (call instanceof TransferAttendedCall)
        {
            TransferAttendedCall acall = (TransferAttendedCall) call;
            acall.finishTransfer(transferTo);
        }
    }

    public static void resumeCall(String callId)
        throws TelephonyServiceException
    {
        Call call = CallHandler.getCall(callId);
        if (call instanceof TransferAttendedCall)
        {
            TransferAttendedCall acall = (TransferAttendedCall) call;
            acall.resumeCall();
        }
    }
}
