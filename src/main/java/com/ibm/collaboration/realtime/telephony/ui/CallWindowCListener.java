/*
 * Listens to call-service events and turns them into call-window work: device events, global call
 * events and local call events are each dispatched on their event-type string, and the handlers
 * find the window for the event's call ID through CallWindowHandler and call state through
 * CallHandler. State checks run on the calling thread, while most widget changes are posted to the
 * display thread with DisplayLoop asyncExec. Incoming calls pass through
 * handleIncomingCallWithCheck and handleIncomingCall, which apply permission, do-not-disturb,
 * selective-list, endpoint and busy-forwarding rules. Only then is a window opened, or the call
 * rejected, forwarded, diverted or accepted on a telephone. The _disconnectSoundPlayed flag and
 * the inherited lastIncomingCall field are shared between event paths: the first limits the
 * hang-up sound to once per connection, and the second lets a transfer to the computer reopen the
 * last incoming call.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.privacy.PrivacyHelper;
import com.ibm.collaboration.realtime.privacy.StatusList;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.exception.InactiveCallException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.CallInternal;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TeleLogger;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.ErrorDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.OneUITelephonyCommonDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallEventListenerActionRunnable;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantVideoCanvas;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;
import com.ibm.collaboration.realtime.telephony.ui.utils.ExtensionUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * CallWindowCListener. Implementation of a class to listen to events from the call service.
 * 
 */
public class CallWindowCListener extends CListener implements CallEventListenerActionRunnable
{
    /**
     * Class name passed as the source class to every TLOGGER.logp call, so trace lines from this
     * listener can be told apart.
     */
    private static String CNAME = CallWindowCListener.class.getName(); //$NON-NLS-1$
    private static TeleLogger TLOGGER = TeleLogger.getLogger(CNAME);
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Set to true once the hang-up sound has played for a participantDisconnected event, and
     * cleared when the local participant connects again. In a three-party call where both remote
     * parties leave, the sound therefore plays only for the first disconnect.
     */
    private boolean _disconnectSoundPlayed = false;
    
    /**
     * Call ID this instance was built for. getCommunityId() resolves the community from it, so a
     * listener made with the no-argument constructor reports a null community.
     */
    private String _callId = null;

    /**
     * Read from the preferences once, when the listener is constructed. The video-request dialog
     * compares elapsed milliseconds against this copy, so a preference change made later does not
     * affect an existing listener.
     */
    private long startVideoRequestTimeout = Preferences.getStartVideoRequestTimeOut();

    /**
     * Upper bound, in milliseconds, on waiting for a call window when callReady arrives first. The
     * wait polls every 200 ms, so 3000 allows at most 15 sleeps, about three seconds.
     */
    private int checkCallWIndowStatusTimoutMsec = 3000;
    
    /**
     * Type of plugin supported by this class.
     */
    public static final String TYPE = "callWindow"; //$NON-NLS-1$
    
    /**
     * Create an instance of CallWindowCListener.
     */
    public CallWindowCListener()
    {
        // No call ID is registered with the base listener, and _callId keeps its null default.
        super(null);
    }
    
    /**
     * Create an instance of CallWindowCListener. Register for the specified call events.
     * 
     * @param callId The call identifier
     */
    public CallWindowCListener(String callId)
    {
        // The same ID is registered with the base listener and kept locally for community lookups.
        super(callId);
        _callId = callId;
    }
    
    /**
     * Baseline logger.
     */
    final static Logger logger = Logger.getLogger(CallWindowCListener.class.getPackage().getName());
    
    /**
     * Refreshes every open window only when two or more are open. With a single window the size
     * check fails and nothing happens here; the event paths refresh that one window themselves
     * after routing the event to it.
     */
    private void updateAllCallWindowUI()
    {
        Hashtable callWinList = CallWindowHandler.getAllOpenCallWindows();
        
        if ((callWinList != null) && (callWinList.size() > 1))
        {
            // Only refresh all windows when more than one call window is open
            CallWindowHandler.updateAllCallWindows();
        }
    }

    /**
     * Process the specified device event.
     * 
     * @param deviceEvent The device event
     * @throws TelephonyServiceException 
     */
    public void processDeviceEvent(DeviceEvent deviceEvent) throws TelephonyServiceException
    {
        // The type is dereferenced directly, so every device event must carry a non-null type.
        // Types not matched below are ignored.
        String eventType = deviceEvent.getEventType();
        
        // Mute changes refresh only the window of the call CallHandler reports as active. Windows
        // of held or other calls keep their old mute indicators until they are refreshed some
        // other way.
        if (eventType.equals("speakerMuted")       || 
            eventType.equals("speakerUnmuted")     || 
            eventType.equals("microphoneMuted")    ||
            eventType.equals("microphoneUnmuted"))
        {
            Call call = CallHandler.getActiveCall();
            
            if (call != null)
            {
                CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(call.getId());
                
                if (callWin != null)
                {
                	callWin.updateCallWindowUI();
                }
            }
        }
        else if (eventType.equals("speakerVolumeChanged") ||
                 eventType.equals("microphoneVolumeChanged"))
        {
            /*
             * Handle the volume slider updates for the speaker and microphone
             */
            Call call = CallHandler.getActiveCall();
            
            if (call != null)
            {
                CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(call.getId());
                
                if (callWin != null)
                {
                    // The adjust-sound dialog is keyed by participant ID, and the local
                    // participant's ID selects the dialog for the user's own speaker and
                    // microphone. A window with no such dialog open is left unchanged.
                    AdjustSndDialog adjustSndDiag = 
                        callWin.getAdjustSndDialogForParticipant(callWin.getHelper().getLocalParticipant().getId());

                    /*
                     * Since microphone and speaker share dialog, only need to update speaker
                     */
                    if (adjustSndDiag != null)
                        adjustSndDiag.updateSpeakerScale();
                }
            }
        }
        else if (eventType.equals("endLocalVideoPreview"))
        {
            //
            // reset the video preview is window open to false
            //
            TelephonyCallHandler.setVideoPreviewOpen(false);            
        }
    }
    
    /**
     * Process the specified global call event.
     * 
     * @param callEvent The global call event
     * @throws TelephonyServiceException 
     */
    public void processGlobalCallEvent(final CallEvent callEvent) throws TelephonyServiceException 
    {
        // Ringing is stopped before any window work, so a terminating or answering event silences
        // the ring even if no window exists for the call.
        stopIncomingRing(callEvent);
        String eventType = callEvent.getEventType();
        
        // Speaking indicators and callReady skip the refresh of all windows; every other global
        // event type triggers it when two or more windows are open.
        if (!"participantBeginTalking".equals(eventType) &&
            !"participantEndTalking".equals(eventType) &&
            !"callReady".equals(eventType))
        {
            updateAllCallWindowUI();
        }

        // The window is fetched by the event's call ID. It only receives the event when its shell
        // has been created and is not disposed, so a window that was created but not yet opened
        // misses global events.
        CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
        
        //
        // Route the event to the call window created for the given call ID.
        //
        if ((callWin != null) && (callWin.getShell() != null) && (!callWin.getShell().isDisposed())) 
        {
            callWin.processCallEvent(callEvent);
        }          
        
        if (eventType.equals("incomingCall")) 
        {
        	// Remembered in the inherited field so that handleCallTransferred can reopen this call
        	// after a transfer to the computer, and so that invalidateIncomingCall can clear it.
        	lastIncomingCall = (IncomingCallEvent)callEvent;
        	
        	// The check closes a stale unconnected window for the same call ID before handling,
        	// and ignores the event when the call is already known without a window.
        	handleIncomingCallWithCheck((IncomingCallEvent)callEvent);
        }
        else if (eventType.equals("incomingCallAccepted")) 
        {
            // The telephony handler records the acceptance first, and then the window is told, if
            // one is registered for the call.
            TelephonyCallHandler.handleIncomingCallAccepted((IncomingCallEvent)callEvent);

            CallWindow callWindow = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
        	if (callWindow != null)
        	{
        	    callWindow.callAccepted();
        	}
        }
        else if (eventType.equals("incomingCallStale") || eventType.equals("callTerminated"))
        {
        	// Both types go through the same invalidation, which does nothing unless a window
        	// exists for the call.
        	handleIncomingCallInvalid1(callEvent);
        }
		else if (eventType.equals("callServiceError") ||
				 eventType.equals("participantServiceError"))
		{
    		// Uses the one-argument overload, which shows an error dialog without needing a call
    		// window.
    		handleServiceError(callEvent);
		}
		else if (eventType.equals("serviceUnavailable"))
        {
		    // Passing a null window makes handleServiceUnavailable scan every open window for
		    // calls on the lost provider.
		    handleServiceUnavailable(null, (ServiceEvent)callEvent);
		    
		    // Now notify the community adapter of the loss of telephony service.
		    if ("typeTelephony".equals(((ServiceEvent)callEvent).getServiceType()))
		    {
		        if (!"unavailableLogout".equals(callEvent.getEventType()))
		            CommunityAdapter.telephonyServiceUnavailable(((ServiceEvent)callEvent).getProviderId(), 
		        												 ((ServiceEvent)callEvent).getCommunityId());
		    }
        }
        else if (eventType.equals("callTransferred"))
        {
            handleCallTransferred(callEvent);
        }
    }
    
	/**
	 * Ends calls that ran through a provider that has become unavailable. With a null window,
	 * every open window is checked, and it matches only when its call's community equals the
	 * event's community and its ServiceProviderId property equals the event's provider. With a
	 * given window, only the provider is compared. A matching window gets a synthetic
	 * callTerminated event only if its call is still active, connected or incoming.
	 */
	private void handleServiceUnavailable(CallWindow callWin, ServiceEvent event)
	{
	    String communityId = event.getCommunityId();
	    
	    String providerId = event.getProviderId();
	    logger.log(Level.FINE, "handleServiceUnavailable - provider id: " + providerId);
		if (callWin == null)
		{
		    Map windows = CallWindowHandler.getAllOpenCallWindows();
		    
		    // The map values are cast to CallWindow, so the map must hold only CallWindow
		    // instances. Windows without a call are skipped.
		    for (Object key : windows.keySet())
		    {
		        CallWindow window = (CallWindow)windows.get(key);
		        if (window != null && window.getCall() != null)
		        {
		            // Windows whose call ID has no community are skipped, which also keeps the
		            // equals call below from running on a null community.
		            if (CallHandler.getCommunityIdFromCallId(window.getCallID()) == null)
		                continue;
		            
		            String windowProviderId = 
		                window.getCall().getCallOptions().getProperties().getProperty("ServiceProviderId");
		            logger.log(Level.FINE, "handleServiceUnavailable - checking provider id from window: " + windowProviderId);
		            
		            // When the event carries no community ID, no window in this scan can match, so
		            // nothing is terminated.
		            if (communityId != null && 
		                CallHandler.getCommunityIdFromCallId(window.getCallID()).equals(communityId))
		            {
		                // windowProviderId comes from the call properties and may be null, so it
		                // is checked before equals.
		                if (windowProviderId != null && windowProviderId.equals(providerId))
    	    	            if ((CallHandler.isCallActive(window.getCallID())) || window.isConnected() || window.isIncomingCall())
    	    	            {
    	    	                // A window qualifies while its call is active, while it is
    	    	                // connected, or while it is still an incoming call. Windows of
    	    	                // calls that have already finished are left as they are.
    	    	                fireCallTerminatedEvent(window, event.getServiceType());
    	    	            }
		            }
		        }
		    }
		}
		else
		{
		    // This branch does not compare communities; only the provider ID from the call options
		    // decides.
		    if ((CallHandler.isCallActive(callWin.getCallID())) || callWin.isConnected() || callWin.isIncomingCall())
		    {
		        String windowProviderId = 
	                callWin.getCall().getCallOptions().getProperties().getProperty("ServiceProviderId");
	            logger.log(Level.FINE, "handleServiceUnavailable - checking provider id from window: " + windowProviderId);
	            
	            if (windowProviderId.equals(providerId))
	                fireCallTerminatedEvent(callWin, event.getServiceType());
		    }
		}
	}
	
	/**
	 * Builds a callTerminated event for the window's call and runs it through
	 * processLocalCallEvent. The window then goes through the same close or post-call path as for
	 * a real termination.
	 */
	private void fireCallTerminatedEvent(CallWindow callWin, String serviceType)
	{
        // A softphone outage does not end calls that are using an external device. A null device
        // descriptor is not treated as external, so those calls are still terminated.
        if ("typeSoftphone".equals(serviceType))
        {
            EndpointDescriptor epd = callWin.getDeviceInUse();
            // if this is an external device then don't fire
            if (epd != null && !epd.isComputer())
            	return;
        }
        
		// The window is marked disconnected before the synthetic event is processed. If the window
		// stays open, the callTerminated handler then sees an unconnected incoming call and marks
		// it as missed.
		callWin.setConnected(false);
		CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
		callEvent.setEventType("callTerminated");
		callEvent.setCallId(callWin.getCallID());
		String localPartId = callWin.getHelper().getLocalParticipant().getId();
		// The participant ID is set only when the local participant has one; otherwise the event
		// carries none.
		if (localPartId != null)
			callEvent.setParticipantId(localPartId);
	   
        // Synthesize a callTerminate
        try
        {
            processLocalCallEvent(callEvent);
        }
        catch (TelephonyServiceException e)
        {
            // A failure while processing the synthetic event is only logged, so the outage
            // handling still goes on to the remaining windows.
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }        	    	            				   
	}
	
    /**
     * Process the specified local call event.
     * 
     * @param callEvent The local call event
     * @throws TelephonyServiceException 
     */
    public void processLocalCallEvent(final CallEvent callEvent) throws TelephonyServiceException 
    {
        // Ringing is stopped first, matching the global path, so answer or hang-up events silence
        // the ring before any window lookup can return early.
        stopIncomingRing(callEvent);
        String eventType = callEvent.getEventType();
        
        // only update the call window UI when we aren't talking or aren't ready to talk
        if (!"participantBeginTalking".equals(eventType) &&
        		!"participantEndTalking".equals(eventType) &&
        		!"callReady".equals(eventType))
        {        
            updateAllCallWindowUI();
        }
        
        // Arguments for the localized log pattern: the event type, the participant, an empty third
        // slot and the call ID.
        String str[] = { eventType,
                         callEvent.getParticipantId(),
                         "",
                         callEvent.getCallId() };
        
        // Speaking events are not logged, and callReady is the only type excluded from the
        // all-window refresh above but still logged here.
        if (!"participantBeginTalking".equals(eventType) &&
        	!"participantEndTalking".equals(eventType))
            logger.log(Level.FINER, NLS.bind(LogMessages.local_call_listener, str));

        ICallWindow cwin = CallWindowHandler.getCallWindow(callEvent.getCallId());
        
        // Events for calls without a CallWindow are dropped at this point, except callReady, which
        // may arrive before its window is registered.
        if (!(cwin instanceof CallWindow) && !eventType.equals("callReady"))
        {
            return;
        }
        // The polling runs on the event thread and can block it for up to
        // checkCallWIndowStatusTimoutMsec. An interrupt during a sleep is swallowed, and polling
        // continues with the next attempt.
        if (cwin == null && eventType.equals("callReady"))
        {
        	// wait for the call window to be created
        	for (int i=0; i < this.checkCallWIndowStatusTimoutMsec; i=i+200)
        	{
        		try
        		{
        			Thread.sleep(200);
        		}
        		catch (InterruptedException ie)
        		{
        		}
        		cwin = CallWindowHandler.getCallWindow(callEvent.getCallId());
        		if (cwin instanceof CallWindow)
        			break;
        	}
        }
        // If the window still has not appeared after the wait, callReady is dropped as well, so
        // the call is never marked ready by this listener.
        if (!(cwin instanceof CallWindow))
        {
        	return;
        }
        //
        // Route the event to the call window created for the given call ID.
        //
        final CallWindow callWin = (CallWindow)cwin;
        
        // Only a window whose shell exists and is not disposed receives the raw event, but the
        // type-specific handling below still runs for a window that has not been opened yet.
        if ((callWin != null) && (callWin.getShell() != null) && (!callWin.getShell().isDisposed())) 
        {
            callWin.processCallEvent(callEvent);
        }
        
        // Only the local participant's own connection marks the window connected; connections of
        // remote parties just refresh the window at the end.
        if (eventType.equals("participantConnected"))
        {
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("participantConnected");
                buf.append(" callId=" + callEvent.getCallId()); //$NON-NLS-1$
                buf.append(",participantId=" + callEvent.getParticipantId()); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "processLocalCallEvent", buf.toString()); //$NON-NLS-1$
            }
            Call call = CallHandler.getCall(callEvent.getCallId());
            if (call != null)
            {
            	Participant localParticipant = call.getLocalParticipant();
            	String localParticpantId = (localParticipant == null) ? null : localParticipant.getId();
            	// The event must carry a participant ID, since it is dereferenced here. A call
            	// without a local participant compares against null, which never matches.
            	if (callEvent.getParticipantId().equalsIgnoreCase(localParticpantId))
            	{
                	if (callEvent.getCallId() != null && (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId()) != null)
                	{
                	    // Re-arms the hang-up sound for this new connection.
                	    _disconnectSoundPlayed = false;
                	    DisplayLoop.getDisplay().asyncExec(new Runnable() {
                					public void run() 
                					{
                						// The window is looked up again on the display thread
                						// because it may have been closed between posting and
                						// running.
                						CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
                						
                						if (callWin != null)
                						{
                							callWin.setConnected(true);
                	
                							// A window that exists without a shell was created but
                							// never opened, so connecting opens it now.
                							if (callWin.getShell() == null)
                							{
                								CallWindowHandler.openCallWindow(callWin);
                							}
                							
                							// Honors the window's preference to hide the
                							// participant list once the call connects.
                							if (!callWin.getDisplayParticipantsPreference())
                							{
                								callWin.displayParticipantArea(false);
                							}
                						}
                					}
                				});
                	}
            	}
            }
        }
        else if (eventType.equals("callResumed"))
        {
        	// Pause and resume are forwarded to the message processor as events carrying the call
        	// ID, for other parts of the client to react to.
        	MessageEvent evt = new MessageEvent(MessageEventConstants.ImVoiceConnectionCallResumed);
        	evt.setProperty("callID", callEvent.getCallId());
        	
        	MessageProcessor.getInstance().postMessageEvent(evt);
        }
        else if (eventType.equals("callPaused"))
        {
        	MessageEvent evt = new MessageEvent(MessageEventConstants.ImVoiceConnectionCallPaused);
        	evt.setProperty("callID", callEvent.getCallId());
        	
        	MessageProcessor.getInstance().postMessageEvent(evt);
        }
        else if (eventType.equals("participantDisconnected")) 
        {
            // Disconnect handling decides whether the whole call ends, plays the hang-up sound
            // once, and either closes the window or switches it to post-call buttons when the
            // local participant is the one who left.
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("participantDisconnected");
                buf.append(" callId=" + callEvent.getCallId()); //$NON-NLS-1$
                buf.append(",participantId=" + callEvent.getParticipantId()); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "processLocalCallEvent", buf.toString()); //$NON-NLS-1$
            }
        	if (callEvent.getCallId() != null && callWin != null)
        	{
            	final String participantId= callEvent.getParticipantId();
            	// For a two-party call that grew to three through an active transfer, the
            	// departing party is removed from the window, so it shows only the remaining pair.
            	// The reason string is compared exactly as spelled here.
            	if ("callTranferredActive".equals(callEvent.getReason()) && 
            			callWin.getHelper().getParticipantCount() == 3 && !callWin.isConferenceCall())
            	{
            		callWin.removeParticipant(participantId);
            	}

                Call call = callWin.getCall();
                if(call != null) {
                	// While an incoming conference call is still ringing, neither connected nor
                	// accepted, disconnects of other conference members are ignored, so the
                	// ringing window stays up.
                	if( !callWin.isConnected() && !callWin.isCallAccepted() &&
                			callWin.isConferenceCall() && callWin.isIncomingCall()) {
                		if(logger.isLoggable(Level.FINE)) {
                			logger.log(Level.FINE, NLS.bind("Ignoring disconnected for other conference participant", participantId) ); //$NON-NLS-1$
                		}
                	} else {
	            		try {
	            			// When at most one participant remains, the call is marked not ready
	            			// and, if still active, ended with false and followed by a
	            			// disconnected notification. An InactiveCallException from the
	            			// participant query is logged at FINE and skips this step.
	            			if (call.getParticipants().size() <= 1) //we double check if we are the only one left?
	            			{
			            		CallHandler.setCallReady(callEvent.getCallId(), false);
	            		
	            				if (call.isActive()) {
	            					TelephonyCallHandler.endCall(callEvent.getCallId(), false );
	            					fireEndCallPropertyChange(callWin);
	            				}
	            			}
	        			} catch (InactiveCallException e) {
	        				logger.log(Level.FINE, e.getMessage());
	        			}
	
	            		// The sound plays only when sound alerts are enabled and no hang-up sound
	            		// has played since the last local connect.
	            		if (Preferences.isEnableSoundAlerts() && !_disconnectSoundPlayed)
						{
							TelephonyUIPlugin.getDefault().playSoundPath(Preferences.getSoundHangUp());
	
							_disconnectSoundPlayed = true;
						}
	
	            		Participant localParticipant = call.getLocalParticipant();
	            		String localParticpantId = (localParticipant == null) ? null : localParticipant.getId();
	            		// The rest applies only when the local participant left. The window closes
	            		// when the service terminated the call and the window forces a close, or
	            		// when the closeWindow2 preference is set and the window is not pinned by
	            		// doNotClose. Otherwise it stays open with post-call buttons.
	            		if (participantId.equalsIgnoreCase(localParticpantId) && callWin != null) {
	            			boolean closeWindow = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("closeWindow2");
	                		final boolean bIsServiceTerminated = "serviceTerminated".equals(callEvent.getReason())  && callWin.forceCloseOnServiceTerminated();
	    					final Call finalCall = call;
	    					
	    					if ( bIsServiceTerminated || ( closeWindow && callWin.isDoNotClose()==false)) {
								DisplayLoop.getDisplay().asyncExec( new Runnable() {
									public void run() {
										callWin.close();
										if ( bIsServiceTerminated) {
											// After a service-terminated close, the
											// network-failure notice is shown for the call object
											// captured before the window closed.
											TelephonyUtil.displayNetworkConnectionFailed(finalCall);
										}
									}
								});
	    					} else {
								DisplayLoop.getDisplay().asyncExec( new Runnable() {
									public void run() {
										callWin.setConnected(false);
		                				callWin.recreateButtonArea();
									}
								});
	    					}
	            			// If the call is still active after the earlier check, it is ended
	            			// here with true as the second argument, and the disconnected
	            			// notification fires for the window.
	            			if (call.isActive()) {
	        					TelephonyCallHandler.endCall(callEvent.getCallId(), true );
	        					fireEndCallPropertyChange(callWin);
	
	            			}
	            		}
                	}
                }
                else if(logger.isLoggable(Level.FINE)) {
                	logger.fine("participantDisconnected event received, but Call is null" ); //$NON-NLS-1$
                }
        	}
        }
        else if (eventType.equals("callTransferred")) 
        {
            handleCallTransferred(callEvent);
        } else if (eventType.equals("participantBeginTalking")) {
        	// Only windows showing video track the speaker. The remote canvas must be a
        	// CallParticipantVideoCanvas to record the last known speaker for the participant
        	// named in the event.
        	if ( callWin != null && callWin.hasVideo()) {
        		// get the remote canvas to designate who is talking
				Canvas canvas = callWin.getRemoteVideoCanvas();
				if ( canvas instanceof CallParticipantVideoCanvas)
				{
					((CallParticipantVideoCanvas) canvas).setLastKnownSpeaker(callWin.getHelper().getParticipantById(callEvent.getParticipantId()));
				}        
        		
        	}
        } else if ( eventType.equals("participantEndTalking") ||
        		eventType.equals("participantPropertyChange") ) {
        	// End-of-talking and property changes only repaint the participant list renderer, and
        	// only while the window's shell is live and a viewer exists.
        	if ( callWin != null && 
        			callWin.getShell() != null && 
        			!callWin.getShell().isDisposed() && 
        			callWin.getParticipantViewer() != null
        			) {
				callWin.getParticipantViewer().refreshRenderer();
        	}
        	
        } else if ( eventType.equals("participantModeratorAdded") ||
        		eventType.equals("participantModeratorRemoved") ) {
        	// nothing to do
        } else if (eventType.equals("participantInvited")) 
        {
        	// nothing to do
        }
        else if (eventType.equals("participantInviteAccepted")) {
        	ParticipantInternal localParticipant = callWin.getHelper().getLocalParticipant();
        	if ( CallHandler.localUserConvertedCallToNWay() && callWin.isConferenceCall() &&
        			localParticipant.isModerator() == false)
        	{
        		// get all the moderators for this call.  
        		Call call = callWin.getCall();
        		if(call != null && call.isActive()) {
        			List<Participant> list = (List<Participant>) call.getModerators();
        			for(Iterator<Participant> it = list.iterator(); it.hasNext(); ) {
        				Participant part = it.next();
        			}        			
        		}
        	}        	
        } else if (eventType.equals("participantInviteDeclined")) {
        	// Throws TelephonyServiceException to the caller if the call's participant query fails
        	// inside the handler.
        	handleInvitationDeclined(callEvent);
        } else if (eventType.equals("participantInviteNoResponse") || eventType.equals("participantInviteError")) {
        	// No response and invite errors are treated the same as an explicit decline.
        	handleInvitationDeclined(callEvent);
        } else if (eventType.equals("participantAdded")) {
        	// ensure that we create a title
        	Call ca = CallHandler.getCall(callEvent.getCallId());
        	// Display information is refreshed from the call's own participant object before the
        	// window is touched, so a title exists when the window shows the new participant.
        	if ( ca != null) {
        		Participant participant = ca.getParticipant(callEvent.getParticipantId());
        		if ( participant != null)
        			ExtensionUtils.updateParticipantDisplayInformation(participant);
        	}
        	// now handle the window
        	CallWindow addedCallWin = (CallWindow)CallWindowHandler.getCallWindow(callEvent.getCallId());
        	// The window is looked up again under its own name; the transfer cleanup below applies
        	// only to a window holding exactly two participants.
        	if (addedCallWin != null)
        	{
        	    // We will get a PARTICIPANT_ADDED event for every participant in the call. So if the
        	    // call has 2 participants, both will be added to the map. If the call is transferred,
        	    // we want to remove the transferrer from the call window. We won't receive any
        	    // participant removed events because this is a transfer rather than a disconnect.
        	    // So if we have a 2 person call, check if one of the participant is transferring
        	    // the call and if so, remove them from the call window.
        	    ParticipantInternal[] participants = addedCallWin.getHelper().getParticipants();
        	    
        	    if (participants != null && participants.length == 2)
        	    {
        	        if (participants[0].isTransfered())
        	            addedCallWin.removeParticipant(participants[0].getId());
        	        if (participants[1].isTransfered())
        	            addedCallWin.removeParticipant(participants[1].getId());
        	    }
        	    
        	    // The added-participant event reaches the window after any transferred party has
        	    // been removed. The menu and window refresh are posted to the display thread and
        	    // re-fetch the window there.
        	    addedCallWin.participantAdded((ParticipantAddedEvent) callEvent);
	            DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						CallWindow callWin = (CallWindow)CallWindowHandler.getCallWindow(callEvent.getCallId());
						if (callWin != null)
						{
							callWin.updateLeaveCallMenu();
							callWin.updateCallWindowUI();
						}
					}
				});
        	}
        } else if (eventType.equals("callReady")) {
        	// The window can still be missing here only if it was unregistered after the wait
        	// above; the event is then only logged.
        	if ( callWin == null) {
        		logger.log(Level.FINE, "callReady - call window is null");
        		return;
        	}
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("callReady");
                buf.append(" callId=" + callEvent.getCallId()); //$NON-NLS-1$
                buf.append(",hasVideo=" + Boolean.toString(callWin.hasVideo())); //$NON-NLS-1$
                buf.append(",canStartVideo=" + Boolean.toString(CallHandler.canStartVideo(callEvent.getCallId()))); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "processLocalCallEvent", buf.toString());
            }
        	Call ca = CallHandler.getCall(callEvent.getCallId());
			// Video starts automatically only when the call reports it can start video and the
			// window was set up with video. Either condition failing leaves the call audio-only.
			if ( ca != null && ca.canStartVideo() && callWin.hasVideo())
			{
				logger.log(Level.FINE, "callReady - starting video");
				callWin.startVideo(ca);
			}
			// The call is marked ready whether or not video was started, and always after the
			// start attempt.
			CallHandler.setCallReady(callEvent.getCallId(), true);
        } else if (eventType.equals("callServiceError")
        		|| eventType.equals("callDenyVideo")) {
        	// An error about the local participant, or one with no participant, is always shown.
        	// An error about someone else is shown only when at most two participants are known or
        	// the list could not be read. For example, in a four-party conference, a remote
        	// participant's error produces no dialog.
        	if (callWin != null)
        	{
        		Call ca = CallHandler.getCall(callEvent.getCallId());
        		String participantId = callEvent.getParticipantId();
                // If the call is no longer known, ca is null here and there is no local participant.
                Participant localParticipant = (ca == null) ? null : ca.getLocalParticipant();
                String localParticpantId = (localParticipant == null) ? null : localParticipant.getId();                        	
        		if (participantId == null || participantId.equalsIgnoreCase(localParticpantId))
        		{
        			handleServiceError(callEvent, callWin);
        		}
        		else
        		{
        			List parts = null;
        			
        			try {
        				if (ca != null)
        					parts = ca.getParticipants();
        			} catch (InactiveCallException e) {
        				logger.log(Level.FINE, "Call is inactive - cannot discover number of participants - displaying error message anyway"); //$NON-NLS-1$
        			}
        			
        			if (parts == null || (parts != null && parts.size() <= 2))
        			{
        				handleServiceError(callEvent, callWin);
        			}
        		}
        		// A denied video request also tears down the window's video UI on the display
        		// thread.
        		if ( eventType.equals("callDenyVideo") && callWin.hasVideo() )
        		{
                	DisplayLoop.getDisplay().asyncExec(new Runnable() {				
						public void run() {
							callWin.stopVideoUI();
						}
					});
        		}
        	}
        	
        } else if (eventType.equals("callProperties")) {
            // The trace message is written only at FINE.
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LogMessages.CListener_9); 
            }
            
            // An event without properties is ignored, and the return also skips the final window
            // refresh.
            Properties props = ((CallPropertiesEvent) callEvent).getProperties();
            
            if (props == null)
                return;
            
            String videoInUse = props.getProperty("VideoInUse");
            
            if (videoInUse != null && callWin != null)
            {
                // A VideoInUse value of true, in any case, marks external video as in use; any
                // other present value clears it, and a missing value leaves the flag unchanged.
                callWin.setIsExternalVideoInUse(videoInUse.equalsIgnoreCase("true"));
            }
        } else if (eventType.equals("callEnding")) {
            // Call ending only swaps the window to its post-call button set; closing waits for
            // callTerminated.
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("callEnding");
                buf.append(" callId=" + callEvent.getCallId()); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "processLocalCallEvent", buf.toString()); //$NON-NLS-1$
            }
        	if (callEvent.getCallId() != null && (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId()) != null 
        			&& callWin != null)
        	{
        	    DisplayLoop.getDisplay().asyncExec(new Runnable() {
    				public void run() {
    					callWin.recreateButtonArea();
    				}
    			});
        	}
        } else if (eventType.equals("callTerminated")) {
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("callTerminated");
                buf.append(" callId=" + callEvent.getCallId()); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "processLocalCallEvent", buf.toString());
            }
            
        	// The window registry is checked again here, although a CallWindow was already
        	// required above.
        	if (callEvent.getCallId() != null && (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId()) != null)
        	{
        		// The call is marked not ready and its ID dropped from this listener's
        		// registrations before the UI work is posted, so later events for the ID are no
        		// longer tied to it.
        		CallHandler.setCallReady(callEvent.getCallId(), false);
        		removeCallId(callEvent.getCallId());
        		boolean close = TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("closeWindow2");

        		DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (callWin != null && callWin.getShell() != null &&
							!callWin.getShell().isDisposed())
						{
							// The window closes unless it is pinned by doNotClose, either when the
							// closeWindow2 preference is set or when the window is hidden. An
							// incoming window that was never shown therefore closes even with the
							// preference off.
							if (!callWin.isDoNotClose() && (close || !callWin.getShell().isVisible()))
							{
								callWin.setNotDefaultClose(true);
								callWin.close();
							}
							else
							{
							    // An unanswered incoming call left open is flagged as missed
							    // before the post-call buttons are built.
							    if (callWin.isConnected() == false && callWin.isIncomingCall())
							        callWin.setMissedCall(true);
							    // Always recreate the button area to reflect the post-call buttons.
								callWin.recreateButtonArea();
								if (callWin.isVideoCall())
								{
									// After a video call the local person's status is refreshed,
									// so presence no longer shows the user in a video call.
									ParticipantInternal localParticipant = callWin.getHelper().getLocalParticipant();
									if (localParticipant != null && localParticipant.getPerson() != null)
										localParticipant.getPerson().refreshStatus();
								}		
							}
						}
					}
				});
        	}   
        }
        else if (eventType.equals("incomingCallStale"))
        {
        	// Stale incoming calls take the same invalidation path as in the global handler.
        	handleIncomingCallInvalid1(callEvent);
        }
        else if (eventType.equals("callRequestVideo")) 
        { 
            // A video request is ignored when no window exists, when its shell is disposed, or
            // when it already shows video. It is also ignored when the call's community, or the
            // default community if none is found, allows neither video chat nor SUT video.
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("callRequestVideo");
                buf.append(" callId=" + callEvent.getCallId()); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "processLocalCallEvent", buf.toString());
            }
        	
        	logger.log(Level.FINE, LogMessages.got_start_video);
            // Captured here on the event thread and used later by the dialog actions, so they
            // start video on this call object even if the window's call changes.
            final Call videoCall = CallHandler.getCall(callEvent.getCallId());
            CallWindow requestWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
            
            if (requestWin == null || 
            	(requestWin.getShell() != null && requestWin.getShell().isDisposed()))
            {
            	return;
            }
            else if (requestWin.hasVideo())
            {
            	return;
            }
            else
            {
            	String cid = TelephonyCoreUtil.getCallCommunityId(callEvent.getCallId());
            	
            	if (cid != null)
            	{
            		if (!CommunityAdapter.isAllowVideoChat(cid) &&
                    	!CommunityAdapter.isSUTVideoAvailable(cid))
            	        return;
            	}
            	else if (!CommunityAdapter.isAllowVideoChat() &&
            	         !CommunityAdapter.isSUTVideoAvailable())
            	{
            		return;
            	}
            }
            
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() 
				{
					// The window is fetched again on the display thread; the checks above have
					// already required it to exist.
					final CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());

		            // With the always-show-my-video preference set, the request is accepted
		            // without asking the user.
		            if (VideoPreferences.isAlwaysShowMyVideo())
		            {
		                try 
						{
			                logger.log(Level.FINE, "Preference always show video - starting video");
							callWin.startVideoUI(videoCall);	
						}
						catch (TelephonyServiceException e) 
						{
					        if (logger.isLoggable(Level.WARNING)) 
					        {
					            logger.log(Level.WARNING, e.getMessage(), e);
					        }
						}
		            }
		            else if (!callWin.isRequestingVideo() && 
		            		 callEvent.getDetails() != null && 
		            		 (callEvent.getDetails().equalsIgnoreCase("VIDEO_UPGRADE_REQUEST_FROM_SOFTPHONE") ||
		            		  callEvent.getDetails().equalsIgnoreCase( "true") ))
		            {
		                // Display confirmation dialog to user
		            	final Date startDate = new Date();
		            	MessageDialog videoDlg = new MessageDialog (
														null,
														Messages.start_my_video_title, 
														null,
														Messages.start_video_msg, 
														192, 
														new String[] { Messages.yes, Messages.no }, 
														0)
								{
		    			 			@Override
		    			 			protected void setShellStyle(int newShellStyle) 
		    			            {
		    			 				super.setShellStyle(newShellStyle);
		    			            }		    			
			    			 		protected void buttonPressed(int buttonId)
			    			 		{
			    			 			final Date currentDate = new Date();
			    			 			try
		    							{
		    							    this.getShell().close();
		    							    callWin.setIsRequestingVideo(false);
		    							}
		    			 				catch (Throwable t)
		    							{
		    								if (logger.isLoggable(Level.WARNING)) 
		    								{
		    									logger.log(Level.WARNING, t.getMessage(), t);
		    								}
		    							}										
			    			 			
                                        //
		    							// If the dialog is open longer than the request timeout the result is voided.
		    							//
			    			 			if ((currentDate.getTime()-startDate.getTime()) <= startVideoRequestTimeout)
			    			 			{
				                            logger.log(Level.FINE, "User responded to video request (value = " + buttonId + "). Note: 0 means yes");
				                            
                                            // If buttonId == 0 that means "yes" button pressed
				                            if (buttonId == 0)
				                            {
				                                try {
				    				                logger.log(Level.FINE, "User accepted video request - starting video");
													callWin.startVideoUI(videoCall);		
												}
												catch (TelephonyServiceException e) 
												{
											        if (logger.isLoggable(Level.WARNING)) 
											        {
											            logger.log(Level.WARNING, e.getMessage(), e);
											        }
												}
				                            }
		                                    else
		                                    {
		                                        Call call = callWin.getCall();
		                                        
		                                        if (call != null)
		                                        {
		                                            try 
		                                            {
		                                                call.stopVideo();
		                                            }
		                                            catch (TelephonyServiceException e) 
		                                            {
		                                                if (logger.isLoggable(Level.WARNING)) 
		                                                {
		                                                    logger.log(Level.WARNING, e.getMessage(), e);
		                                                }
		                                            }
		                                        }
		                                        else
		                                        {
		                                            logger.log(Level.FINE, "User declined video, but not able to stop video due to null Call");
		                                        }
		                                    }
			    			 			}
			    			 		}
		    		                protected void configureShell(Shell shell)
		    		                {
		    		                    super.configureShell(shell);
		    		                    
		    		                    AlertManagerPlugin.getDefault().handleNotification(shell, 9);                    
		    		                }								
								};

                        // The confirmation dialog is built only when no request is already pending
                        // and the event details name a softphone upgrade request or are true,
                        // compared in any case. Yes clears the pending flag and starts video only
                        // if pressed within startVideoRequestTimeout of the dialog being built.
                        // For example, with a 30000 ms timeout, answering after 45000 ms does
                        // nothing.
                        Action yesAction    = new Action()
		                            {
		                                public void run()
		                                {
		                                	final Date currentDate = new Date();
		                                	try
											{
											    callWin.setIsRequestingVideo(false);
											}
							 				catch (Throwable t)
											{
												if (logger.isLoggable(Level.WARNING)) 
												{
													logger.log(Level.WARNING, t.getMessage(), t);
												}
											}										
		                                	
		                                	if ((currentDate.getTime()-startDate.getTime()) <= startVideoRequestTimeout)
								 			{
					                            logger.log(Level.FINE, "User responded to video request (value = Yes). Note: 0 means yes");
					                            
	                                            try 
	                                            {
		                                            logger.log(Level.FINE, "User accepted video request - starting video");
	                                                callWin.startVideoUI(videoCall);		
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
		                            };

                		// Cancel clears the pending flag and, within the same timeout, stops video
                		// on the window's current call; a missing call is only logged. A late
                		// cancel changes nothing except the flag.
                		Action cancelAction = new Action()
		                            {
		                                public void run()
		                                {
		                                	final Date currentDate = new Date();
		                                	
		                                    try
											{
											    callWin.setIsRequestingVideo(false);
											}
							 				catch (Throwable t)
											{
												if (logger.isLoggable(Level.WARNING)) 
												{
													logger.log(Level.WARNING, t.getMessage(), t);
												}
											}										
		                                	
		                                	if ((currentDate.getTime()-startDate.getTime()) <= startVideoRequestTimeout)
								 			{
		                                        logger.log(Level.FINE, "User responded to video request (value = cancel). Note: 0 means yes");
	                                            
		                                        logger.log(Level.FINE, "User rejected video request - stopping video");
		                                        Call call = callWin.getCall();
		                                        
		                                        if (call != null)
		                                        {
		                                            try 
		                                            {
		                                                call.stopVideo();
		                                            }
		                                            catch (TelephonyServiceException e) 
		                                            {
		                                                if (logger.isLoggable(Level.WARNING)) 
		                                                {
		                                                    logger.log(Level.WARNING, e.getMessage(), e);
		                                                }
		                                            }
		                                        }
		                                        else
		                                        {
		                                            logger.log(Level.FINE, "User declined video, but not able to stop video due to null Call");
		                                        }
		                                    }                                    
		                                }
		                            };                                
                                                        
		                // The dialog is parented on the window's control shell, with the request
		                // message and the two actions above.
		                OneUITelephonyCommonDialog videoDlg2 = 
		                    new OneUITelephonyCommonDialog(
		                            callWin.getControlShell(), 
									Messages.start_my_video_title,
									
									new String[]{Messages.start_video_msg}, true, yesAction, cancelAction);
		                videoDlg2.open();
	                    
	                    // The pending flag is set after open returns. The dispose listener clears
	                    // it whenever the dialog's shell goes away, including closes that run
	                    // neither action.
	                    callWin.setIsRequestingVideo(true);
	                    
	                    videoDlg2.getShell().addDisposeListener(new DisposeListener()
						{
	                        public void widgetDisposed(DisposeEvent e) 
						    {
	                            callWin.setIsRequestingVideo(false);
						    }
						});  
		            }                        
				}
			});
        }
        
        else if (eventType.equals("callEndVideo") && callWin != null)
        {
            // The video UI is stopped only if the window currently has video; otherwise the event
            // just refreshes the window below.
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("callEndVideo");
                buf.append(" callId=" + callEvent.getCallId()); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "processLocalCallEvent", buf.toString());
            }
        	
            if (callWin.hasVideo())
            {
                DisplayLoop.getDisplay().asyncExec(new Runnable() {
    				public void run() 
    				{
    					callWin.stopVideoUI();
    				}
    			});
            }
        }
        else if (eventType.equals("participantDisplayed") ||
        		 eventType.equals("participantHidden") ||
        		 eventType.equals("providerVideoLayoutChange"))
        {
        	// do nothing in this case
        }
        else if (eventType.equals("incomingCallAccepted"))
        {
        	// The window is non-null here because events without a CallWindow returned earlier.
        	callWin.callAccepted();
        }

        // talking and ready events don't refresh the call window
        if (callWin != null && 
        		!eventType.equals("participantBeginTalking") && 
        		!eventType.equals("participantEndTalking") &&
        		!"participantBeginTalking".equals(eventType) &&
        		!"participantEndTalking".equals(eventType) &&
        		!"callReady".equals(eventType))
        {
            // Every event that reached this point refreshes its own window, except the speaking
            // indicators and callReady.
            callWin.updateCallWindowUI();
        }
    }
    
    /**
     * Notifies the window's listeners that the call disconnected.
     */
    private void fireEndCallPropertyChange(CallWindow callWin) {
    	callWin.fireDisconnectedEvent();
	}

	/**
     * Handle a service error.
     * 
     * @param callEvent The call event
     * @param callWin The call window
     */
    private void handleServiceError(final CallEvent callEvent, final CallWindow callWin) 
    {
        // The dialog is shown only when the window allows an error with these details and the
        // event is a ServiceErrorEvent with severity severe or info. Other severities and other
        // event classes produce nothing. The severity is dereferenced directly, so it must be
        // non-null.
        if ((callWin.canDisplayError(callEvent.getDetails())) && (callEvent instanceof ServiceErrorEvent) && 
            (((ServiceErrorEvent) callEvent).getSeverity().equals("severe") || 
             ((ServiceErrorEvent) callEvent).getSeverity().equals("info")))
        {
            // The display time is recorded on the listener thread before the dialog is posted, so
            // canDisplayError can use it when the next error with the same details arrives.
            callWin.setErrorDisplayedTime(callEvent.getDetails());
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() 
				{
		            if (callEvent.getDetails() != null) 
		            {
		                Shell shell = null;
		                
		                // With closeWindow2 off, the window stays open after calls and parents the
		                // dialog. With it on, the dialog gets a new shell on the default display,
		                // because the window may close.
		                if (callWin != null && !TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("closeWindow2"))
		                {
		                    shell = callWin.getShell();
		                }
		                else
		                {
		                    shell = new Shell(Display.getDefault());
		                }
		                
		                ErrorDialog errDialog = new ErrorDialog((shell), Messages.service_error, null, callEvent.getDetails(), callEvent.getReason());
		                errDialog.open();
		            }
				}
			});
        }
    }
    
    /**
     * Handle the occurrence of a call error.
     * 
     * @param callEvent The call event
     * @param callWin The call window
     */
    private void handleCallError(final CallEvent callEvent, final CallWindow callWin) 
    {
    	// Shows a generic error dialog with the event's details and reason, parented on the
    	// window's shell when a window is given. Nothing is shown for a null event or for details
    	// that are null.
    	if (callEvent != null)
    	{
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() 
				{
		            if (callEvent.getDetails() != null) 
		            { 
						ErrorDialog errDialog = new ErrorDialog(
								(callWin != null) ? callWin.getShell() : null, Messages.error, null, callEvent.getDetails(), callEvent.getReason());
						errDialog.open();
		            }
				}
			});
    	}
    }
    
    /**
     * Only transfers to a device are handled; every other transfer reason is ignored.
     */
    protected void handleCallTransferred(CallEvent callEvent)
    {
        if (!"callTransferredToDevice".equals(callEvent.getReason()))
            return;
        
        CallWindow callWindow = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
        // retrieve the address uri that we are being transferred to 
        String addressURI = callEvent.getAddressUri();
        
        // With a live window, the device in use becomes the known endpoint for the target URI, or
        // a new descriptor holding just that URI. If the endpoint is unknown and the URI is null,
        // the window is left as it is.
        if (callWindow != null && callWindow.getShell() != null && !callWindow.getShell().isDisposed())
	    {
	    	// set the properties for the call
	        //
	        // if we find the endpoint, then use it.  If we can't find it then create the address
	        // from the address uri that was given to us
	        //
	        EndpointDescriptor epd = EndpointManager.getEndpointForAddressUri(addressURI);
	        if (epd == null && addressURI != null)
	        {
	            epd = CallFactory.getInstance().createEndpointDescriptor();
	            epd.setAddressUri(addressURI);
	        }
	        if (epd != null)
	        {
	            callWindow.setDeviceInUse(epd, true);
	            callWindow.updateCallWindowUI();            
	        }
	    }
	    else 
	    {            
	        EndpointDescriptor epd = EndpointManager.getEndpointForAddressUri(addressURI);
	        
	        // Without a live window, the last incoming call is reopened only when the target
	        // endpoint is a computer and that call has the same ID, compared without case. Its
	        // address and called address are first rewritten to the transfer target.
	        if (epd != null && epd.isComputer() && (lastIncomingCall != null && lastIncomingCall.getCallId().equalsIgnoreCase(callEvent.getCallId())))
	        {
	            lastIncomingCall.setAddressUri(callEvent.getAddressUri());
	            lastIncomingCall.setCalledAddressUri(callEvent.getAddressUri());
	            DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() 
					{
						CallWindowHandler.openCallWindow(DisplayLoop.getDisplay().getActiveShell(), lastIncomingCall);
					}
				});
	        }
	    }
    }
    
    /**
     * Handle a service error.
     * 
     * @param callEvent The call event
     */
    protected void handleServiceError(final CallEvent callEvent) 
    {
        // Same severity filter as the two-argument overload. With closeWindow2 set, the dialog
        // gets a new shell; otherwise it uses the active shell. Events with no details get a
        // generic unknown-error dialog instead.
        if ((callEvent instanceof ServiceErrorEvent) && 
            (((ServiceErrorEvent) callEvent).getSeverity().equals("severe") || 
             ((ServiceErrorEvent) callEvent).getSeverity().equals("info")))
		{
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() 
				{
		            if (callEvent.getDetails() != null) 
		            {
		                Shell shell = null;
		                
		                if (TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("closeWindow2"))
		                {
		                    shell = new Shell(Display.getDefault());
		                }
		                else
		                {
		                    shell = DisplayLoop.getDisplay().getActiveShell();
		                }
		                
		                ErrorDialog errDialog = new ErrorDialog((shell), Messages.error, null, callEvent.getDetails(), callEvent.getReason());
		                errDialog.open();
		            }
		            else 
		            {
		                MessageDialog.openError(null, Messages.error, Errors.unknown_service_error);
		            }
				}
			});
		}
    }
    
    /**
     * Invalidate the incoming call for the specified call event.
     * 
     * @param callEvent The call event
     */
    public static void handleIncomingCallInvalid1(final CallEvent callEvent) 
    {
        // Static, so the global path can invalidate a call without a listener instance. Nothing
        // happens unless a window exists for the call ID.
        final CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
        
        if (callWin != null)
        {
            if (TLOGGER.isLoggable(Level.FINER))
            {
                StringBuilder buf = new StringBuilder();
                
                buf.append("callId=" + callEvent.getCallId()); //$NON-NLS-1$
                buf.append(",participantId=" + callEvent.getParticipantId()); //$NON-NLS-1$
                buf.append(",isVideoCall=" + Boolean.toString(callWin.isVideoCall())); //$NON-NLS-1$
                
                TLOGGER.logp(Level.FINER, CNAME, "handleIncomingCallInvalid1", buf.toString());
            }
        	DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() 
				{
					// On the display thread, all playing audio clips are closed. A video call then
					// loses its video UI, with a failure notice, when it uses an external device
					// or its initiator was transferred. The window then gets missed-call UI
					// updates.
					TelephonyUIPlugin.getDefault().getAudioManager().closeAllClips();
	            	
	                if (callWin.isVideoCall())
	                {
	                	// The && binds tighter than ||, so the first test is a non-null external
	                	// device, and the second is a transferred initiator.
	                	if (callWin.getDeviceInUse() != null && !callWin.getDeviceInUse().isComputer() ||
	                			(callWin.getHelper() != null && callWin.getHelper().getInitiatorParticipant() != null &&
	                			callWin.getHelper().getInitiatorParticipant().isTransfered()))
	                	{
	                		callWin.stopVideoUI();
	                		Call ca = CallHandler.getCall(callEvent.getCallId());
	                		if ( ca != null && ca.isCapabilitySupported("transferCall")) {
	                			MessageDialog.openInformation(null, Messages.service_error, Errors.video_failed_to_initialize);
	                		} else {
	                			MessageDialog.openInformation(null, Messages.service_error, Errors.video_failed_to_initialize);
	                		}
	                	}
	                }
	            	
		            // Display the icon in missed call status
	                CallWindowHandler.handleMissedCallUIUpdates(callWin, false);
				}
			});
        }
    }

    /**
     * Process the specified incoming call event.
     * 
     * @param callEvent The incoming call event
     */
    public static void handleIncomingCallWithCheck(final IncomingCallEvent callEvent) 
    {
        // Three cases: an unknown call with no window is handled at once. An unconnected window
        // for the same ID is closed on the display thread and the call is handled there. A call
        // already known without a window, or a connected window, is ignored.
        final CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
        
        if (CallHandler.getCall(callEvent.getCallId()) == null && callWin == null)
        {
	        try 
	        {
	            handleIncomingCall(callEvent);
	        }
	        catch (TelephonyServiceException e) 
	        {
	            if (logger.isLoggable(Level.WARNING)) 
	            {
	                logger.log(Level.WARNING, e.getMessage(), e);
	            }
	        }
        }
        else if (callWin != null && !callWin.isConnected())
        {
            DisplayLoop.getDisplay().asyncExec(new Runnable()
            {
				public void run() 
				{
					// The close is marked as not the default close before the window closes, so
					// the replaced window does not run its default close handling.
					callWin.setNotDefaultClose(false);
    	            callWin.close();
    	            
    	            try 
    	            {
    	                handleIncomingCall(callEvent);
    	            }
    	            catch (TelephonyServiceException e) 
    	            {
    	                if (logger.isLoggable(Level.WARNING)) 
    	                {
    	                    logger.log(Level.WARNING, e.getMessage(), e);
    	                }
    	            }
				}
            });
        }
    }    
    
    /**
     * Process the specified incoming call event.
     * 
     * @param callEvent The incoming call event
     * @throws TelephonyServiceException 
     */
    public static void handleIncomingCall(final IncomingCallEvent callEvent) throws TelephonyServiceException 
    {
    	// The trace line lists call flags and, if present, the conference members; for two members
    	// a and b it ends with ,conferenceParticipantIds[a,b].
    	if (TLOGGER.isLoggable(Level.FINER))
    	{
        	StringBuilder buf = new StringBuilder();
        	
        	buf.append("placeId=" + callEvent.getPlaceId()); //$NON-NLS-1$
        	buf.append(",callId=" + callEvent.getCallId()); //$NON-NLS-1$
        	buf.append(",isAudioCall=" + Boolean.toString(callEvent.isAudioCall())); //$NON-NLS-1$
        	buf.append(",isVideoCall=" + Boolean.toString(callEvent.isVideoCall())); //$NON-NLS-1$
        	buf.append(",isTelephoneCall=" + Boolean.toString(callEvent.isTelephoneCall())); //$NON-NLS-1$
        	buf.append(",isConferenceCall=" + Boolean.toString(callEvent.isConferenceCall())); //$NON-NLS-1$
        	buf.append(",calledAddressUri=" + callEvent.getCalledAddressUri()); //$NON-NLS-1$
            
        	List partIds = callEvent.getConferenceParticipantIds();
        	
        	if (partIds != null)
        	{
        		buf.append(",conferenceParticipantIds["); //$NON-NLS-1$
        		for (Iterator i = partIds.iterator(); i.hasNext();)
        		{
        			buf.append(i.next().toString());
        			
        			if (i.hasNext())
        				buf.append(",");
        			else
        				buf.append("]");
        		}
        	}
        	
        	TLOGGER.logp(Level.FINER, CNAME, "handleIncomingCall", buf.toString()); //$NON-NLS-1$
        }

    	CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());
        
        // A window already registered for this call means the event was handled before, so it is
        // ignored.
        if (callWin != null)
        {
            return;
        }
        
        boolean autoRejectIncomingCall = false;
        
        String communityId = callEvent.getCommunityId();
        //
        // Determine if the caller is a person from the selective list
        //
		PersonInternal person = PeopleUtil.getPerson(callEvent.getParticipantId(), communityId);
        // A caller found in the combined selective status list bypasses do-not-disturb in the
        // routing below. An unknown caller or a missing list leaves inSelectiveList false.
        StatusList current = PrivacyHelper.getInstance().getCombinedSelectiveStatusList();	 
        boolean inSelectiveList = false;
        
        if (person != null && current != null)
        	inSelectiveList = current.contains(person);

        // Only telephone calls go through endpoint routing; any other incoming call opens a voice
        // call window on the display thread.
        if(callEvent.isTelephoneCall()) {
            final EndpointDescriptor selectedEndpoint = EndpointManager.getFirstEndpoint(callEvent);           
            // The reject rules apply only when the first endpoint for the call is the computer's
            // audio-video endpoint. They are checked in order: voice chat not allowed with FPCC
            // off, then do-not-disturb, then a video call when video chat is not allowed. The
            // first match rejects the call and returns.
            if ( selectedEndpoint != null && selectedEndpoint.isSametimeAvComputer() ) {
                autoRejectIncomingCall = false;
            
                if(!(CommunityAdapter.isAllowVoiceChat(communityId)) && callEvent.isTelephoneCall() && !TelephonyCoreUtil.isFPCCEnabled(communityId)) {
                    if (logger.isLoggable(Level.FINE)) logger.fine("handleIncomingCall: Rejecting incoming SIP trunking call because voice chat is not allowed");
                    autoRejectIncomingCall = true;
                            
                }
                else if(CallWindowHandler.isMyStatusDND(communityId)) {
                    if (logger.isLoggable(Level.FINE)) logger.fine("handleIncomingCall: Rejecting incoming SIP trunking call because user is DND");
                    autoRejectIncomingCall = true;
                }
                else if(callEvent.isVideoCall() && !CommunityAdapter.isAllowVideoChat(communityId)) {
                    if (logger.isLoggable(Level.FINE)) logger.fine("handleIncomingCall: Rejecting incoming SIP trunking video call because video is not allowed");
                    autoRejectIncomingCall = true;
                }
                if ( autoRejectIncomingCall) {
                    TelephonyCallHandler.rejectCall(callEvent.getCallId());
                    return;
                }
            }    

            // When the no-alert-on-call feature and its alert preference are both on, a second
            // call while another is connected is forwarded to the busy address, or else to
            // voicemail, or else rejected. A failure while doing so is logged, and the call falls
            // through to normal alerting.
            if (TelephonyUIPlugin.isEnableNoAlertOnCall() 
            		&& 
            	AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_9_not_alert_on_call") ) {
            	boolean otherCall = isAnotherActiveCall(callEvent.getCallId());
            	 
                if(logger.isLoggable(Level.FINEST)) {
                	logger.finest("Another active call: " + otherCall); //$NON-NLS-1$            	
                }
                
                if ( otherCall) {
                    if(logger.isLoggable(Level.FINE)) {
                    	logger.fine("Blocking multiple call from: " + callEvent.getCallerName()); //$NON-NLS-1$
                    }
                    String busyAddressUri = null;
                    String voiceMailAddressUri = null;
                    // The call manager is created before the try block and used only for the plain
                    // reject.
                    CallManager callManager = CallFactory.getInstance().createCallManager();
                    try {
                        String callId = callEvent.getCallId();
                        // Check if a busy device is configured
                        busyAddressUri = getBusyAddressUri();
                        // The busy address comes from the preference store and the voicemail
                        // address from the voicemail endpoint; an empty string counts as not
                        // configured.
                        if(logger.isLoggable(Level.FINE)) {
                        	logger.fine("Busy address URI: " + busyAddressUri); //$NON-NLS-1$
                        }
                        voiceMailAddressUri = getVoicemailAddressUri();
                        if(logger.isLoggable(Level.FINE)) {
                        	logger.fine("Voicemail address URI: " + voiceMailAddressUri); //$NON-NLS-1$
                        }
                        if ( busyAddressUri != null && busyAddressUri.length() > 0) {
                            TelephonyCallHandler.forwardIncomingCall(callId, busyAddressUri, callEvent);
                        } else if (voiceMailAddressUri != null && voiceMailAddressUri.length() > 0) {
                            TelephonyCallHandler.forwardIncomingCall(callId, voiceMailAddressUri, callEvent);
                        } else {
                            callManager.rejectIncomingCall(callId);
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("Rejected incoming call because not voice mail or busy device is configured."); //$NON-NLS-1$
                            }
                        }
                        // After forwarding or rejecting, the method returns without opening any
                        // window.
                        return;
                    } catch (TelephonyServiceException e) {
                        logger.log(Level.WARNING, "Error blocking multiple call", e); //$NON-NLS-1$
                    }
                }
            }
            
            /*
             * Alert options are launch the call panel. This could be the small alert panel, or the selected device panel or the
             * window will launch based on the preference
             */
            if (!CallWindowHandler.showIncomingCallNotification(callEvent) && selectedEndpoint != null)
            {   
	        	// Reached only when no incoming notification was shown and a first endpoint
	        	// exists. For a telephone endpoint, unless do-not-disturb applies to a caller
	        	// outside the selective list, a window is created, its device set, and the call
	        	// accepted on that phone. Under do-not-disturb for such a caller, nothing is done
	        	// for the call.
	        	if ( !selectedEndpoint.isComputer())
	        	{
	        		if ( !CallWindowHandler.isMyStatusDND(communityId) || inSelectiveList )
	        		{
						CallWindowHandler.createCallWindow(callEvent);
						String addressUri = null;
		        		// If the endpoint has no address URI, the first telephone endpoint is
		        		// used; if there is none either, the address URI stays null.
		        		if (selectedEndpoint.getAddressUri() != null)
		        		{
		        			// did call through on phone or attached to a live call...
		        			// so its in use
		        			addressUri = selectedEndpoint.getAddressUri();
		        			if ( (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId()) != null)
		        				((CallWindow)CallWindowHandler.getCallWindow(callEvent.getCallId())).setDeviceInUse(selectedEndpoint, true);
		        		}
		        		else
		        		{
		        			// Pick the first more than likely the user's extension
		        			EndpointDescriptor epd = EndpointManager.getFirstTelephoneEndpoint();
		        			if (epd != null)
		        			{
		        				addressUri = epd.getAddressUri();
		        				if ( (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId()) != null)
		        					((CallWindow)CallWindowHandler.getCallWindow(callEvent.getCallId())).setDeviceInUse(epd, true);
		        			}
		        		}
		        		if ( (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId()) != null)
		        		{
		            		// The accepting address combines the local person of the call's
		            		// community with the chosen URI.
		            		final Address add = TelephonyCoreUtil.createAddress(
		            				PeopleUtil.getLocalPerson(communityId),addressUri
		            				);
		            		
							DisplayLoop.getDisplay().asyncExec(new Runnable() {
								public void run() 
								{
									// The window is re-fetched on the display thread, and its
									// computed title is passed to the accept call.
									final CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callEvent.getCallId());

									try {
						            	TelephonyCallHandler.acceptIncomingCall(
						            		callEvent.getCallId(), callEvent, add, callWin.computeTitle());
									} catch (TelephonyServiceException e1) {
										if (logger.isLoggable(Level.FINE)) {
											logger.log(Level.FINE, e1.getMessage(), e1);
										}
									}
								}
							});
		        		}
	        		}
	        	}
	        	else if ( CallWindowHandler.isMyStatusDND(communityId) && !inSelectiveList )
	        	{
	        		// A computer endpoint under do-not-disturb for a caller outside the selective
	        		// list sends the call to voicemail without opening a window.
	        		TelephonyUtil.divertToVoicemail(callEvent.getCallId(), callEvent, null);
	        	}
	        	else
	        	{
	                // In every other computer-endpoint case, the call window opens over the
	                // current active shell.
	                DisplayLoop.getDisplay().asyncExec(new Runnable() {
		                public void run()
		                {
		                	CallWindowHandler.openCallWindow(Display.getCurrent().getActiveShell(),callEvent);
		                }
		            });
	        	}
            }
            else
            {
            	// Reached when a notification was shown or no endpoint was found. With the
            	// not-alert-phone preference set, the window opens only for a computer endpoint;
            	// otherwise it always opens.
            	DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() 
					{
			        	if ( AlertManagerPlugin.getDefault().getPreferenceStore().getBoolean("pref_event_9_not_alert_phone"))
			        	{
			        	    if ( selectedEndpoint != null && selectedEndpoint.isComputer() )
			                    CallWindowHandler.openCallWindow (Display.getCurrent().getActiveShell(),callEvent);
			        	}
			        	else
			        	{
			                CallWindowHandler.openCallWindow(Display.getCurrent().getActiveShell(),callEvent);
			        	}
					}
				});
            }
        }
        else
        {
            DisplayLoop.getDisplay().asyncExec(new Runnable() 
            {
                public void run()
                {
                	CallWindowHandler.openVoiceCallWindow(Display.getCurrent().getActiveShell(), callEvent);
                }
            });
        }
    }

    /**
     * Handle a declined invitation.
     * 
     * @param callEvent The call event
     */
    public static void handleInvitationDeclined(CallEvent callEvent) throws TelephonyServiceException
    {
        // The INFO message and the FINER trace are built only when their levels are enabled.
        if (logger.isLoggable(Level.INFO)) 
        {
        	String sParticipantID = callEvent.getParticipantId();
			String str = NLS.bind(Messages.declined_the_invitation, sParticipantID);
            logger.log(Level.INFO, str);
        }
        
        if (TLOGGER.isLoggable(Level.FINER))
        {
        	StringBuilder buf = new StringBuilder();
        	
        	buf.append("callId=" + callEvent.getCallId()); //$NON-NLS-1$
        	buf.append(",participantId=" + callEvent.getParticipantId()); //$NON-NLS-1$
        	
        	TLOGGER.logp(Level.FINER, CNAME, "handleInvitationDeclined", buf.toString()); //$NON-NLS-1$
        }
        // 1. check if this is a video call
        Call call = CallHandler.getCall(callEvent.getCallId());
        
        // A call counts as large when it is a conference or has more than two participants. For
        // example, a two-party non-conference call is small, while a conference with two
        // participants is large. An unknown call counts as small but is skipped by both steps
        // below.
        boolean isLargeCall = false;
        
		if ( call == null)
		{
        	isLargeCall = false;
		}
		else if (call.isConferenceCall() == false && call.getParticipants().size() <= 2) // really only 1
		{
        	isLargeCall = false;
        } 
		else
		{
            isLargeCall = true;
		}
        // Video is stopped only for a small video call with at most two invitations. The window is
        // fetched here and dereferenced later on the display thread.
        if ( call != null && call.isVideoCall() && !isLargeCall && call.getParticipantInvitedCount() <= 2 ) {
        	// single cast... need to stop the video
        	// 2. update the window to stop the video
        	final CallWindow window = (CallWindow)CallWindowHandler.getCallWindow(callEvent.getCallId());
        	DisplayLoop.getDisplay().asyncExec(new Runnable() {
        		public void run()
        		{
					if ( window.hasVideo() )
					{
						window.stopVideoUI();
					}
        		}
        	});
        }
		// 3.  If this is a one way voice call it should definitely
		// be stopped
        if ( call != null && call.isEnded() == false && isLargeCall == false )
        {
        	// A small call that has not ended is stopped from its live window. The window is first
        	// pinned with doNotClose and marked declined, so the callTerminated handling keeps it
        	// open.
        	CallWindow cwin = (CallWindow)CallWindowHandler.getCallWindow(callEvent.getCallId());
        	if ( cwin != null && cwin.getShell() != null && !cwin.getShell().isDisposed() )
        	{
        		cwin.setDoNotClose(true);
    			cwin.setDeclined(true);
            	cwin.stopCall( call, false );
        	}
        }
    }

    public String getType()
    {
        // Identifies this listener as the call-window plugin type.
        return TYPE;
    }

    @Override
    public void invalidateIncomingCall(String callID)
    {
		// The window is closed on the display thread. The last incoming call is cleared only when
		// its ID equals callID, and the ID is unregistered only when it is non-null.
		final CallWindow callWin = (CallWindow) CallWindowHandler.getCallWindow(callID);
        if (callWin != null) 
        {
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() 
				{
					callWin.close();
				}
			});
        }
        
        if (lastIncomingCall != null && lastIncomingCall.getCallId().equals(callID))
        	lastIncomingCall = null;
        
    	if (callID != null)
    		removeCallId(callID);
    }

    @Override
    public String generateCallId()
    {
        // The random ID is registered through setCallId before it is returned, so events for the
        // new call reach this listener.
        String callId = TelephonyUIPlugin.getRandomId();
        
        setCallId(callId);
        
        return callId;
    }
    
    /**
     * Every check runs and may show its own dialog, even after an earlier one has failed. With a
     * limit of 4 and four callees, the count becomes 5 and exceeds it, unless the list already
     * includes the user. The cannot-call warning fails the check only for a single callee; with
     * several callees, it warns but lets the call go on.
     */
    protected boolean doCallChecks(Person[] callees, String callType)
    {
        boolean ok = true;
        if (callees.length < 1)
        {
            ok = false;
        }
        
        // The community comes from this listener's call ID, so it is null for a listener without a
        // known call.
        String communityId = getCommunityId();
        EndpointDescriptor epd = EndpointManager.getPreferredEndpoint();
        int maxLimit;
        
        if ("video".equals(callType))
        {
            maxLimit = ServiceProviderUtil.getServiceProvider(ServiceProviderUtil.getVideoServiceProviderId(epd), communityId).getMaximumVideoParticipants();
        }
        else
        {
            maxLimit = ServiceProviderUtil.getServiceProvider(ServiceProviderUtil.getAudioServiceProviderId(epd), communityId).getMaximumAudioParticipants();

        }
        
        boolean exceed = PeopleUtil.isIncludeYourself(callees) ? callees.length > maxLimit : (callees.length+1) > maxLimit;
            
        if (exceed)
        {
            MessageDialog.openWarning(null, Messages.exceed_call_limit_title,
                    NLS.bind(Messages.exceeded_num_participants, String.valueOf(maxLimit)));
            ok = false;
        }
        
        if (!TelephonyUtil.isAllFromSameCommunity(callees))
        {
            MessageDialog.openInformation(null, Messages.cannot_complete_call, Messages.diff_communities_participants_warning);
            ok = false;
        }
        if (!TelephonyUtil.canCallParticipants(callees, callType))
        {
            MessageDialog.openInformation(null, Messages.cannot_call_title, Messages.cannot_participate_warning);
            if (callees.length == 1)
                ok = false;
        }
        return ok;
    }
    
    /**
     * Click-to-call always uses the telephony community. Otherwise the first address decides, and
     * the base class handles a null or empty array.
     */
    protected String getCommunityId(Address[] addresses, String callType)
    {
        if ("c2c".equals(callType)) // if click to call, return tel community
        {
            return CommunityAdapter.getTelephonyCommunity().getId();
        }
        if (addresses != null && addresses.length > 0)
        {
            return addresses[0].getCommunityId();
        }
        
        return super.getCommunityId(addresses, callType);
    }
    
    /**
     * Does nothing unless the call is currently ringing. Terminal types stop the ring outright,
     * and transfers stop it only when the call was transferred to a device.
     */
    private void stopIncomingRing(CallEvent event)
    {
        if (event != null && event.getCallId() != null 
        		&& TelephonyUIPlugin.getDefault().isRinging(event.getCallId()))
        {
            boolean stop = false;
            
            String eventType = event.getEventType();
            
            if ("callDisconnected".equals(eventType)       ||
                "callTerminated".equals(eventType)         ||
                "incomingCallStale".equals(eventType)     ||
                "incomingCallRedirected".equals(eventType) ||
                "participantInviteCancelled".equals(eventType))
            {
                stop = true;
            }
            else if ("callTransferred".equals(eventType))
            {
                if ("callTransferredToDevice".equals(event.getReason()))
                    stop = true;
            }
            else if ("incomingCallAccepted".endsWith(eventType)      ||
                     "participantConnected".equals(eventType)       ||
                     "participantConnecting".equals(eventType)      ||
                     "participantDisconnected".equals(eventType)    ||
                     "participantInviteAccepted".equals(eventType) ||
                     "participantInviteDeclined".equals(eventType) ||
                     "participantInviteError".equals(eventType)    ||
                     "participantInviteNoResponse".equals(eventType) ||
                     "participantNoAnswer".equals(eventType)       ||
                     "participantRemoved".equals(eventType)         ||
                     "participantServiceError".equals(eventType))
            {
                // Participant-level events stop the ring only when they concern the local
                // participant. If the local participant cannot be determined, the ring keeps
                // going.
                Call call = CallHandler.getCall(event.getCallId());
                if (call != null)
                {
                    Participant localPart;
                    try {
                        localPart = call.getLocalParticipant();
                        
                        if (localPart != null && localPart.getId().equalsIgnoreCase(event.getParticipantId()))
                            stop = true;
                    } catch (TelephonyServiceException e) {
                        if (logger.isLoggable(Level.FINE))
                        {
                            logger.fine("Unable to determine the local call participant"); //$NON-NLS-1$
                        }
                    }
                }
            }
            
            if (stop)
            {
                TelephonyUIPlugin.getDefault().stopIncomingRing(event.getCallId());
            }
        }
    }
    
    /**
     * Returns the community of the call named by _callId, or null when no ID was given or
     * CallHandler no longer knows the call.
     */
    private String getCommunityId()
    {
        if (_callId != null)
        {
            CallInternal call = (CallInternal)CallHandler.getCall(_callId);
            if (call != null)
            {
                return call.getCommunityId();
            }
        }
        return null;
    }
    
    /**
     * Returns true when any connected call has an ID other than ignoreCallId. For example,
     * connected calls A and B with A ignored give true, while A alone gives false. A null
     * ignoreCallId means any connected call counts.
     */
    private static boolean isAnotherActiveCall(String ignoreCallId) {
        List callArray = CallHandler.getConnectedCalls();
        if (callArray == null) {
            return false;
        }
        if (ignoreCallId == null) {
            return !callArray.isEmpty();
        }
        Object[] callIds = callArray.toArray();
        for (int i = 0; i < callIds.length; i++) {
            String callId = ((Call)callIds[i]).getId();
            if (!ignoreCallId.equals(callId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no voicemail endpoint is configured.
     */
    private static String getVoicemailAddressUri() {
        EndpointDescriptor voiceMail = EndpointManager.getVoicemailEndpoint();
        if (voiceMail != null) {
            return voiceMail.getAddressUri();
        }
        return null;
    }
    
    /**
     * Read from the preference store on each call, so a change in the busy address applies to the
     * next blocked call.
     */
    private static String getBusyAddressUri() {
        return TelephonyUIPlugin.getDefault().getPreferenceStore().getString("busyAddressUri");
    }
}
