/*
 * Converts events from one STI telephony service connection into the telephony layer's call,
 * participant, error and incoming-call events for a single community. The onEvent method filters
 * each incoming event and passes it to the superclass's onEvent. The protected handle methods each
 * process one STI event type. Most handlers find the internal CallId through the SUTCallManager,
 * by conference id, server call id, request id or dialed address. They update the CallData kept as
 * that id's provider data, then send events through the two dispatchEvent overloads. The
 * two-argument overload first resolves participant id, address uri, call id and provider data from
 * the originating STI event. The one-argument overload passes an event on unchanged.
 */
package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.event.CallHistoryLog;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.STIServiceAdapter;
import com.ibm.collaboration.realtime.telephony.sti.callhistory.ServerCallLog;
import com.ibm.collaboration.realtime.telephony.sti.event.AlertingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.AlertingEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.BusyEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallFailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallUnmutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceLockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencePropertiesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceServiceConfigEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceUnlockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DisplayInfoChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ExpansionConferenceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.HeldEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.InitiatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.MovedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewCommunicationEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewConnectionEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleSetChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesClearedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.TerminatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UpdateCallHistoryEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserLeftEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStartedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStoppedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserUnmutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.strings.Errors;
import com.ibm.collaboration.realtime.telephony.sti.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Listener tied to the community it was created for. Every lookup, state change and dispatch goes
 * through the given provider and its managers, and the STI service is used only so the listener
 * can unregister itself.
 */
public class STIConnectionListener extends STIServiceAdapter {

	private static final Logger _logger = Logger.getLogger(STIConnectionListener.class.getName());
	/**
	 * Community this listener was created for. onEvent compares it with the provider's current
	 * community to spot a listener that no longer belongs to the connection.
	 */
	private final String _communityId;
	/**
	 * STI service this listener is registered on; used only to remove the listener from it.
	 */
	private final STIService _stiService;
	/**
	 * Source of the call, user, device and rule managers and of the dispatch path that every
	 * outgoing event takes.
	 */
	private final STICallServiceProvider _stiCallServiceProvider;
	/**
	 * Call manager read from the provider once, at construction; several handlers instead ask the
	 * provider for its call manager on each call.
	 */
	private final SUTCallManager _callManager;
	
	/**
	 * The provider must be non-null, since its call manager is read here.
	 */
	public STIConnectionListener(String communityId, STIService stiService, STICallServiceProvider ccf) {
		_communityId = communityId;
		_stiService = stiService;
		_stiCallServiceProvider = ccf;
		_callManager = ccf.getSUTCallManager();
	}
	
	/**
	 * Synchronized on the listener, so STI events are handled one at a time and handlers can
	 * update CallData without interleaving. Events are rejected in order: a null event, then an
	 * event without a type, then an event for a community other than this listener's.
	 */
	@Override
	public synchronized void onEvent(STIEvent stiEvent) {
		// A null event is dropped silently.
		if (stiEvent == null) {
			return;
		}
		String eventType = stiEvent.getType();
		// A null or empty type cannot be routed, so the event is logged as a warning and dropped.
		if (eventType == null || eventType.length() == 0) {
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.warning(LogMessages.misssingStiEventType);
			}
			return;
		}								

		// Event details are only formatted when FINE logging is enabled.
		if (_logger.isLoggable(Level.FINE)) {
			String details = STIUtil.getDetails(stiEvent);				
			_logger.fine(MessageFormat.format(LogMessages.stiEventReceived, details));
		}							
				
		// When the provider has no community id (null) the check passes and the event is
		// processed. When the ids differ, for example a provider at community B and a listener
		// created for A, the event is dropped and the listener calls removeServiceListener with
		// itself.
		String communityId = _stiCallServiceProvider.getCommunityId();
		if (communityId != null && ! communityId.equals(_communityId)) {
			// This listener is associated with a different community (probably a "secondary" community)
			// that already disconnected from this STI connection.
			// Just ignore this event ... (events within the secondary community 
			// would be sent by the STI adapter listeners created for that community)
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine(LogMessages.ignoringStiEventFromSecondaryCommunity);
			}
			_stiService.removeServiceListener(this);
			return;
		}
		
		// Any Throwable from a handler, including runtime exceptions from missing lookups, is
		// logged at SEVERE and swallowed. The caller of onEvent never sees it, but the event may
		// be left partly processed; CallData changes made before the failure stay.
		try {										
			super.onEvent(stiEvent);
		} catch (Throwable t) {
			if (_logger.isLoggable(Level.SEVERE)) {
				String message = NLS.bind(LogMessages.stiEventProcessingError,
						new Object[] {stiEvent.getType(), t.getMessage()});
				_logger.log(Level.SEVERE, message, t);
			}	
		} 
	}	
	
	/* Handle a Conference Service Config event. */
	protected void handleConferenceServiceConfigEvent(ConferenceServiceConfigEvent event) {
		// Passes the service id and its configuration straight to the provider.
		_stiCallServiceProvider.handleConferenceServiceProperties(event.getServiceId(), event.getConfig());
	}
	
	/*
	 * Handle an Update Call History event.
	 */
	protected void handleUpdateCallHistoryEvent(UpdateCallHistoryEvent event) {
		// Copies each server log entry into a CallHistoryLog. The entry's getCallId value becomes
		// the first constructor argument and its getCallerId value the second. Caller values in
		// tel URI or "strange" format are contracted first. A null array sends nothing and only
		// logs at FINE. An empty array still sends a callHistory event carrying a zero-length
		// array. The event goes through the resolving overload with the STI event, so participant
		// and call fields are filled from it.
		ServerCallLog[] serverCallLogs = event.getServerCallLogs();
		
		CallEvent cevent = createCallEvent();
		cevent.setEventType("callHistory");
		
		// add serverCallLogs to CallHistoryLog[]
		if(serverCallLogs != null) {
			CallHistoryLog[] callLogs = new CallHistoryLog[serverCallLogs.length];
			
			for(int index = 0; index < callLogs.length; index++) {
				
				String callerId = serverCallLogs[index].getCallId();
				String callerName = serverCallLogs[index].getCallerId();
				if(STIUtil.isStrangeFormat(callerName) || STIUtil.isTelUri(callerName)) {
					callerName = STIUtil.contractNumber(callerName);
				}
				long callTime = serverCallLogs[index].getTime();
				int callType = serverCallLogs[index].getType();
				
				callLogs[index] =  new CallHistoryLog(callerId, callerName, callTime, callType);
			}
			// The converted logs travel as the event's provider data; no call id is set here.
			cevent.setProviderData(callLogs);
			dispatchEvent(cevent, event);
		} else {
			if(_logger.isLoggable(Level.FINE)){
				_logger.fine("The call history is empty! callLogs: null");
			}
		}
	}
	
	/*
	 * Handle a User Stopped Speaking event.
	 */
	protected void handleUserStoppedSpeakingEvent(UserStoppedSpeakingEvent event) {
		
		// Only conferences known to the call manager produce an event; other conference ids are
		// ignored. A "tel:" user id is mapped to the participant id stored in the call data.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		if(callId != null) {
			CallEvent cevent = createCallEvent();
		
			cevent.setEventType("participantEndTalking");
			cevent.setParticipantId(getActualUserId(callId, event.getUserId()));
			cevent.setCallId(callId.getId());
		
			// The call id is already set, so the plain overload is used and no participant
			// resolution runs.
			dispatchEvent(cevent);
		}
	}
	
	
	/*
	 * Handle a User Started Speaking event.
	 */
	protected void handleUserStartedSpeakingEvent(UserStartedSpeakingEvent event) {
		// Resolves the call from the conference id and maps the user id like the stopped-speaking
		// handler, then sends participantBeginTalking. This method has no null check on the
		// looked-up call.
		CallEvent cevent = createCallEvent();
		cevent.setEventType("participantBeginTalking");
		
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		
		cevent.setParticipantId(getActualUserId(callId, event.getUserId()));
		cevent.setCallId(callId.getId());
		
		dispatchEvent(cevent);
	}
	
	/*
	 * Handle an Expansion Conference event.
	 */
	protected void handleExpansionConferenceEvent(ExpansionConferenceEvent event) {
		
		// Turns the call matching the event's server call id into a conference. It stores the
		// conference id, sets the conference and SSC flags, and clears the expansion flag. Each
		// participant already on the Call is recorded as joined, and any whose id equals the
		// moderator id, ignoring case, is added as moderator. A participantModeratorAdded event
		// follows, and the local mute state is sent again. Events without a conference call id, or
		// for calls without CallData, change nothing.
		String conferenceCallId = event.getConferenceCallId();
		if(conferenceCallId != null) {
			
			CallId callId = _callManager.getCallIdFromServerCallID(event.getCallId());
			if (callId != null) {
				CallData callData = (CallData)callId.getProviderData();
				if(callData != null) {
					callId.setIsConferenceCall(true);
					callData.setConferenceId(conferenceCallId);
					callData.setConferenceCall(true);			
					callData.setSSC(true);
					// Clearing this flag lets handleTerminatedEvent send disconnect and
					// termination events for the local connection again; while it is set, those
					// events are held back.
					callData.setIsExpansionInProgress(false);		

					String moderatorId = event.getModeratorId();
					Call call = CallHandler.getCall(callId.getId());
					
					try {
						// Marking every existing participant as joined matters because
						// handleTerminatedEvent drops disconnects, on conference calls, for
						// participants that never joined.
						List<Participant> participants = call.getParticipants();
						for(int index = 0; index < participants.size(); index++) {
							Participant participant = participants.get(index);
							if(participant.getId().equalsIgnoreCase(moderatorId)) {
								call.addModerator(moderatorId);
							}
							callData.participantJoined(participant.getId());
						}
					} catch (TelephonyServiceException e) {
						if(_logger.isLoggable(Level.WARNING)){
							_logger.log(Level.WARNING, e.getMessage(), e);
						}
					}

					// The first recorded moderator is kept, but the participantModeratorAdded
					// event below is still sent for the event's moderator id.
					if(callData.getConferenceModerator() == null) {
						callData.setConferenceModerator(moderatorId);
					}
					
					CallEvent cevent = createCallEvent();
					cevent.setEventType("participantModeratorAdded");
					cevent.setParticipantId(moderatorId);
					cevent.setCallId(callId.getId());	
					dispatchEvent(cevent);
					
					// Keep the local participant muted in the expanded conference
					try {
						Call conferenceCall = CallHandler.getCall(callId.getId());
						if(conferenceCall.getLocalParticipant().isMuted()) {
							_stiCallServiceProvider.muteParticipant(callId, conferenceCall.getLocalParticipant().getId());
						}

					} catch (TelephonyServiceException e) {						
						if(_logger.isLoggable(Level.WARNING)){
							_logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
				}
			}
		}	
	}
	
	/*
	 * Handle a User Unmuted event.
	 */
	protected void handleUserUnmutedEvent(UserUnmutedEvent event) {
		// Always sends two events in this order for the same call and participant:
		// participantUnmuted, then participantUnmutedByModerator.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		String participantId = getActualUserId(callId, event.getUserId());
		
		CallEvent cevent1 = createCallEvent();
		cevent1.setEventType("participantUnmuted");
		cevent1.setCallId(callId.getId());
		cevent1.setParticipantId(participantId);
		
		dispatchEvent(cevent1);
		
		CallEvent cevent2 = createCallEvent();
		cevent2.setEventType("participantUnmutedByModerator");
		cevent2.setCallId(callId.getId());
		cevent2.setParticipantId(participantId);

		dispatchEvent(cevent2);
	}
	
	/*
	 * Handle a User Muted event.
	 */
	protected void handleUserMutedEvent(UserMutedEvent event) {
		// Sends exactly one event. If the mute was not by the moderator, its type is
		// participantMuted. If the moderator muted someone else, it is
		// participantMutedByModerator. If the moderator muted themself, it is participantMuted.
		// For example, with moderator "alice", muting "bob" by moderator gives
		// participantMutedByModerator.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		String participantId = getActualUserId(callId, event.getUserId());
			
		if(event.isByModerator()) {
			CallEvent cevent2 = createCallEvent();
			
			// check if the participant is the moderator
			CallData callData = (CallData)callId.getProviderData();
			String moderatorId = callData.getConferenceModerator();
			// When no moderator is recorded the comparison with null is false, so the ByModerator
			// type is used.
			if(participantId.equalsIgnoreCase(moderatorId)) {
				cevent2.setEventType("participantMuted");
			} else {
				cevent2.setEventType("participantMutedByModerator");
			}
			
			cevent2.setParticipantId(participantId);
			cevent2.setCallId(callId.getId());
			
			dispatchEvent(cevent2);
		} else {
			CallEvent cevent1 = createCallEvent();
			cevent1.setEventType("participantMuted");
			cevent1.setCallId(callId.getId());
			cevent1.setParticipantId(participantId);
			
			dispatchEvent(cevent1);
		}
	}
	
	/*
	 * Handle a User Left event.
	 */
	protected void handleUserLeftEvent(UserLeftEvent event) {
		// The user id is mapped before the null check; getActualUserId returns the id unchanged
		// when the call is unknown.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		String participantId = getActualUserId(callId, event.getUserId());
		if (callId != null) {
			CallData callData = (CallData)callId.getProviderData();
			// The departure is recorded in CallData first, so the data attached to the event
			// already reflects it.
			callData.participantLeft(participantId);
			
			CallEvent cevent1 = createCallEvent();
			cevent1.setEventType("participantDisconnected");
			cevent1.setCallId(callId.getId());
			cevent1.setParticipantId(participantId);
			cevent1.setProviderData(callData);
			
			dispatchEvent(cevent1);
			
			// When the participant who left is the local user (compared case-sensitively), the
			// same event object is retyped to callTerminated and sent again.
			if(_stiCallServiceProvider.getSUTUserManager().getLocalUserId().equals(participantId)) {
				cevent1.setEventType("callTerminated");
				dispatchEvent(cevent1);
			}
		} else { // No call id for this conference
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.warning(MessageFormat.format(LogMessages.missingConferenceCallId, event.getConferenceId()));
			}
		}
	}
	
	/*
	 * Handle a User Joined event
	 */
	protected void handleUserJoinedEvent(UserJoinedEvent event) {
		// Handles a conference join only when the call is known and its CallData is connected;
		// other joins are silently skipped. The order is: ParticipantAddedEvent, then
		// participantConnected, then, for moderators, participantModeratorAdded and the Call's
		// moderator update. Last, the id is added to the conference participant list.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		
		if (callId != null) {
			CallData callData = (CallData)callId.getProviderData();

			if(callData.isConnected()) {
				String uri = event.getUserId();

				// For indexed guests, update the participant's address uri with the user id
				if(event.getUserIndex() != -1) {
					updateExternalAddressUri(callId, uri);
				}
				
				String participantId = getActualUserId(callId, event.getUserId());
				String communityId = TelephonyCoreUtil.getCallCommunityId(callId.getId());
								
				callData.participantJoined(participantId);

				ParticipantAddedEvent addedEvent = createParticipantAddedEvent();
				addedEvent.setParticipantId(participantId);
				addedEvent.setCommunityId(communityId);
				addedEvent.setCallId(callId.getId());
				addedEvent.setIsModerator(event.isModerator());
				addedEvent.setProviderData(callId.getProviderData());
				// Guests get the guest_with_index message bound to their index, so index 3 yields
				// that message with 3. Other participants get the name STIUtil derives for the id
				// and call community.
				if(event.getUserIndex() != -1) {
					addedEvent.setDisplayName(NLS.bind(Messages.guest_with_index, event.getUserIndex()));
				} else {
					addedEvent.setDisplayName(STIUtil.getDisplayName(participantId, communityId));
				}
				dispatchEvent(addedEvent);

				CallEvent cevent = createCallEvent();
				cevent.setEventType("participantConnected");
				cevent.setParticipantId(participantId);
				cevent.setCallId(callId.getId());
				cevent.setProviderData(callId.getProviderData());
				dispatchEvent(cevent);
				
				if(event.isModerator()) {
					cevent = createCallEvent();
					cevent.setEventType("participantModeratorAdded");
					cevent.setParticipantId(participantId);
					cevent.setCallId(callId.getId());

					dispatchEvent(cevent);

					// addModerator is called only when the participant already appears in the
					// Call's participant list (case-insensitive match).
					Call call = CallHandler.getCall(callId.getId());
					try {
						List<Participant> participants = call.getParticipants();				
						for(int i = 0; i < participants.size(); i++) {
							Participant participant = participants.get(i);
							if(participant.getId().equalsIgnoreCase(participantId)) {
								call.addModerator(participantId);
							}
						}
					} catch (TelephonyServiceException e) {
						if (_logger.isLoggable(Level.WARNING)) {							
							_logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
					
					// If there is no moderator set yet, this participant becomes the moderator.
					if (callData.getConferenceModerator() == null) {
						callData.setConferenceModerator(participantId);
					}
				}
			
				// Added after all events are sent. handleCallMutedEvent and handleCallUnmutedEvent
				// iterate this list.
				callData.addConferenceParticipant(participantId);
			}
		} else { // No call id for this conference
			if (_logger.isLoggable(Level.WARNING)) {
				_logger.warning(MessageFormat.format(LogMessages.missingConferenceCallId, event.getConferenceId()));
			}
		}
	}
	
	/*
	 * Handle a Call Unmuted event.
	 */
	protected void handleCallUnmutedEvent(CallUnmutedEvent event) {
		// The event's call id is looked up as a conference id. A callUnmuted event is sent through
		// the resolving overload. For conference calls, each recorded conference participant other
		// than the moderator (compared ignoring case) gets its own event. With conference mute
		// lock enabled that event is participantUnsilenced; otherwise it is
		// participantUnmutedByModerator.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getCallId());
		
		CallEvent cevent = createCallEvent();
		cevent.setEventType("callUnmuted");
		cevent.setCallId(callId.getId());
		
		dispatchEvent(cevent, event);
		
		if (callId.isConferenceCall()) {
			CallData call = (CallData)callId.getProviderData();

			String participants[] = call.getConferenceParticipants();
			for (String participant : participants) {
				if (! participant.equalsIgnoreCase(call.getConferenceModerator())) {
					// Don't send participant unmuted by moderator to the moderator
					CallEvent cEvent = createCallEvent();
		
					if(_stiCallServiceProvider.isConferenceMuteLockEnabled()){
						cEvent.setEventType("participantUnsilenced");
					} else {
						cEvent.setEventType("participantUnmutedByModerator");
					}
					cEvent.setParticipantId(participant);
					cEvent.setCallId(callId.getId());
					dispatchEvent(cEvent);	
				}
			}				
		}
	}
	
	/*
	 * Handle a Call Muted event.
	 */
	protected void handleCallMutedEvent(CallMutedEvent event) {
		// Mirror of handleCallUnmutedEvent. It sends callMuted, then, for conference calls,
		// participantSilenced or participantMutedByModerator for each non-moderator conference
		// participant, depending on whether conference mute lock is enabled.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getCallId());
		
		CallEvent cevent = createCallEvent();
		cevent.setEventType("callMuted");
		cevent.setCallId(callId.getId());
		
		dispatchEvent(cevent, event);
		
		if (callId.isConferenceCall()) {
			CallData call = (CallData)callId.getProviderData();

			String participants[] = call.getConferenceParticipants();
			for (String participant : participants) {
				if (! participant.equalsIgnoreCase(call.getConferenceModerator())) {
					// Don't send participant muted by moderator to the moderator
					CallEvent cEvent = createCallEvent();
		
					if(_stiCallServiceProvider.isConferenceMuteLockEnabled()){
						cEvent.setEventType("participantSilenced");
					} else {
						cEvent.setEventType("participantMutedByModerator");
					}
					cEvent.setParticipantId(participant);
					cEvent.setCallId(callId.getId());
					dispatchEvent(cEvent);	
				}
			}				
		}
	}
	
	/*
	 * Handle a Conference Properties event.
	 */
	protected void handleConferencePropertiesEvent(ConferencePropertiesEvent event) {
		// Collects the three call-in numbers and the conference PIN into Properties under fixed
		// keys. Properties, as a Hashtable, rejects null values, so a missing value throws
		// NullPointerException, which onEvent then logs.
		String conferenceId = event.getConferenceId();
		String callin1 = event.getCallInNumberAux();
		String callin2 = event.getCallInNumberToll();
		String callin3 = event.getCallInNumberTollFree();
		String userid = event.getConferencePIN();
		
		Properties props = new Properties();
		
		props.setProperty("CallinNumberAux", callin1);
		props.setProperty("CallinNumberToll", callin2);
		props.setProperty("CallinNumberTollFree", callin3);	
		props.setProperty("Passcode", userid);

		// A known conference gets a callProperties event. An unknown one marked meetme becomes a
		// provider-wide properties change for this community with an empty set of changed names.
		// Anything else is logged at FINEST and dropped.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(conferenceId);
		if(callId != null) {
			CallPropertiesEvent cevent = createCallPropertiesEvent();
			cevent.setEventType("callProperties");
			cevent.setCallId(callId.getId());
			cevent.setProperties(props);
			dispatchEvent(cevent);	
		} else {
			if (event.isMeetme()) {
				dispatchEvent(CallEventFactory.getInstance().createProviderPropertiesChangedEvent("com.ibm.collaboration.realtime.telephony.sti.service", _communityId, props, new HashSet<String>()));
			}
			else
			{
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.finest(MessageFormat.format(LogMessages.invalidCallProperties, conferenceId));
				}
			}
		}
		
		event.getConferenceProperties().contains("STIConferenceMuteOthersProhibited");
	}
	
	/*
	 * Handle a Conference Joined event.
	 */
	protected void handleConferenceJoinedEvent(ConferenceJoinedEvent event) {
		// Finds the call that dialed into the conference by trying the toll, aux and toll-free
		// numbers in that order. addrUri ends up holding the number that matched. The call is then
		// marked as a conference, and a participantRemoved event removes the participant that
		// stood for that dialed number. If none match, nothing happens.
		String addrUri = event.getCallInNumberToll();
		CallId callId = _callManager.getCallIdFromAddressUri(addrUri, false);
		// when we dialed a phone number, it can be one of the three;
		// CallInNumberAux CallInNumberToll CallInNumberTollFree, so we have to check one 
		// by one
		if(callId == null) {
			addrUri = event.getCallInNumberAux();
			callId = _callManager.getCallIdFromAddressUri(addrUri, false);
		}
		
		if(callId == null) {
			addrUri = event.getCallInNumberTollFree();
			callId = _callManager.getCallIdFromAddressUri(addrUri, false);
		}
		
		if  (callId != null) {
			callId.setIsConferenceCall(true);
			CallData callData = (CallData)callId.getProviderData();
			callData.setConferenceId(event.getConferenceId());
			callData.setConferenceCall(true);
			
			CallEvent cevent1 = createCallEvent();
			cevent1.setCallId(callId.getId());
			String participantId = _callManager.getParticipantId(addrUri);
			cevent1.setParticipantId(participantId);
			cevent1.setEventType("participantRemoved");
			
			dispatchEvent(cevent1);
		}
	}
	
	
	/*
	 * Handle a Conference Unlocked event.
	 */
	protected void handleConferenceUnlockedEvent(ConferenceUnlockedEvent event) {
		// Looks up the call by conference id and sends callUnlocked; the conference id is logged
		// at FINE.
		CallEvent cevent = createCallEvent();
		cevent.setEventType("callUnlocked");
		
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		cevent.setCallId(callId.getId());
		
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(MessageFormat.format(LogMessages.conferenceId, event.getConferenceId()));
		}
		
		dispatchEvent(cevent);
	}
	
	/*
	 * Handle a Conference Locked event.
	 */
	protected void handleConferenceLockedEvent(ConferenceLockedEvent event) {
		// Looks up the call by conference id and sends callLocked; the conference id is logged at
		// FINE.
		CallEvent cevent = createCallEvent();
		cevent.setEventType("callLocked");
		
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(event.getConferenceId());
		cevent.setCallId(callId.getId());
		
		if(_logger.isLoggable(Level.FINE)){
			_logger.fine(MessageFormat.format(LogMessages.conferenceId, event.getConferenceId()));
		}
		
		dispatchEvent(cevent);
	}
	
	/*
	 * Handle a Conference Started event.
	 */
	protected void handleConferenceStartedEvent(ConferenceStartedEvent event) {
		// Matches the conference to the call through the request id of the start request. A
		// conference id already stored, for example by another event, is kept. An unknown request
		// is logged at SEVERE without a level check.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromRequestId(event.getRequestId());
		if (callId != null) {
			CallData callData = (CallData)callId.getProviderData();
			if (callData.getConferenceId() == null) {
				callData.setConferenceId(event.getConferenceId());
			}
		} else {
			_logger.severe("No callId object found for this conference call");
		}	
	}
	
	/*
	 * Handle a Rules event.
	 */
	protected void handleRulesEvent(RulesEvent event) {
		// Rules are handed unchanged to the provider's rule manager.
		_stiCallServiceProvider.getSTIRuleManager().handleRules(event.getRules());
	}
	
	/*
	 * Handle a Rules Cleared event.
	 */
	protected void handleRulesClearedEvent(RulesClearedEvent event) {
		_stiCallServiceProvider.getSTIRuleManager().handleRulesCleared();
	}
	
	/*
	 * Handle a Preferred Target event.
	 */
	protected void handlePreferredTargetEvent(PreferredTargetEvent event) {
		// Passes the target id and type to the provider.
		_stiCallServiceProvider.handlePreferredTargetRetrieved(event.getTargetId(), event.getTargetType());
	}
	
	/*
	 * Handle a Named Device List Set event.
	 */
	protected void handleNamedDeviceListSetEvent(NamedDeviceListSetEvent event) {
		// Passes the request id and the id of the set list to the provider.
		_stiCallServiceProvider.handleNamedDeviceListSet(event.getRequestId(), event.getId());

	}
	
	/*
	 * Handle a Named Device Lists event.
	 */
	protected void handleNamedDeviceListsEvent(NamedDeviceListsEvent event) {
		// Device list events are forwarded to the provider's device manager.
		_stiCallServiceProvider.getSTIDeviceManager().handleNamedDeviceLists(event.getDeviceLists());
	}
	
	/*
	 * Handle a Device List Set event.
	 */
	protected void handleDeviceListSetEvent(DeviceListSetEvent event) {
		_stiCallServiceProvider.getSTIDeviceManager().handleDeviceListSet();
	}
	
	/*
	 * Handle a Device List event.
	 */
	protected void handleDeviceListEvent(DeviceListEvent event) {
		_stiCallServiceProvider.getSTIDeviceManager().handleDeviceListUpdated(event.getDevices());
	}
	
	/*
	 * Handle a Call Started event.
	 */
	protected void handleCallStartedEvent(CallStartedEvent event) {
		// Matches the start request to its call. The server call id is stored only the first time,
		// so later start events do not overwrite it. Participants queued while the call was
		// starting are then added through the provider. CallData's handleCallStarted runs last,
		// whether or not adding them failed.
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromRequestId(event.getRequestId());
		if (callId != null) {
			CallData callData = (CallData)callId.getProviderData();
			
			if (callData.getCallId() == null) {
				// The call id indicates a call has been started/joined.
				callData.setCallId(event.getCallId());
			}
							
			List<String> queuedParticipants = callData.getQueuedParticipants();
			if (queuedParticipants != null) {
				// There are still participants waiting to be added to this conference.
				// Clear out the ones that were there previously since they are handled
				// as a part of the startCall operation;
				callData.clearParticipants();
				
				try {
					_stiCallServiceProvider.addParticipants(callId, queuedParticipants);
				} catch (TelephonyServiceException se) {
					// A failure to add the queued participants is logged and reported as an
					// error event.
					if (_logger.isLoggable(Level.WARNING)) {
						_logger.log(Level.WARNING, se.getMessage(), se);
					}
					// The error event carries the call id, CallData and exception message with
					// severe severity, so listeners can tie the failure to this call.
					ServiceErrorEvent errorEvent = createServiceErrorEvent();
					errorEvent.setEventType("participantServiceError");
					errorEvent.setCallId(callId.getId());
					errorEvent.setProviderData(callData);
					errorEvent.setDetails(se.getMessage());
					errorEvent.setSeverity("severe");
					dispatchEvent(errorEvent);
				}
			}
			// Runs after the queued participants are handled.
			callData.handleCallStarted(event);
		}				
	}
	
	/*
	 * Handle a Call Failed event.
	 */
	protected void handleCallFailedEvent(CallFailedEvent event) {
		
		// The reason code is logged in hex but stored as a decimal error code: a reason of 255
		// logs "ff" and sets error code "255".
		if (_logger.isLoggable(Level.WARNING)) {
			String reason = Integer.toHexString(event.getReason());
			_logger.warning(NLS.bind(LogMessages.callFailedEvent, event.getCalledAddressUri(), reason));
		}
		final CallId cid = _stiCallServiceProvider.getSUTCallManager().getCallIdFromRequestId(event.getRequestId());
		
		// Only failures of a start request known to the call manager are reported; others are only
		// logged.
		if (cid!= null) {
			
			String phoneNbr = STIUtil.removePrefix(event.getCalledAddressUri());
			String msg = NLS.bind(Errors.callFailedTryAgain, phoneNbr);
	
			// The error event goes through the plain overload, so no call id or participant is set
			// on it.
			ServiceErrorEvent errEvent = createServiceErrorEvent();
			errEvent.setEventType("callServiceError");
			errEvent.setErrorCode(event.getReason() + "");
			errEvent.setDetails(msg);		
			errEvent.setSeverity("severe");
			
			dispatchEvent(errEvent);
			
			// callTerminated is sent from an Eclipse Job scheduled 2000 ms later, after the
			// callServiceError event. The Job runs on a job-manager thread outside this listener's
			// lock, and cid is final so the anonymous class can capture it.
			Job callNotCompletedJob = new Job("Sending EVENT_CALL_TERMINATED for failed start call") {
				protected IStatus run(IProgressMonitor monitor) {
					CallEvent cevent = createCallEvent();
					cevent.setEventType("callTerminated");
					cevent.setCallId(cid.getId());
					dispatchEvent(cevent);						
					
					return Status.OK_STATUS;
				}
			};
	
			// The call terminated event is sent after a delay.
			callNotCompletedJob.schedule(2000);
		}
	}
	/*
	 * Handle a Moved event.
	 */
	protected void handleMovedEvent(MovedEvent event) {
		// Sends a ParticipantAddedEvent, then participantConnected, both carrying the moved-to
		// address. The resolving overload fills in participant and call from the STI event.
		ParticipantAddedEvent addedEvent = createParticipantAddedEvent();
		addedEvent.setAddressUri(event.getAddressUri());
		dispatchEvent(addedEvent, event);
		
		CallEvent connectedEvent = createCallEvent();
		connectedEvent.setEventType("participantConnected");
		connectedEvent.setAddressUri(event.getAddressUri());
		
		dispatchEvent(connectedEvent, event);
	}

	/*
	 * Handle a New Connection event.
	 */
	protected void handleNewConnectionEvent(NewConnectionEvent event) {
		// Works in three passes. While the call is not yet a conference, it records conference
		// devices or announces a non-device participant. For another party's single-step transfer,
		// it records transfer data. For a deflect, it maps the callee address to the causing
		// participant's id. Conference status is read again before the third pass rather than
		// reused.
		String reason = event.getReason();
		
		SUTCallManager callMgr = _stiCallServiceProvider.getSUTCallManager();
		boolean alreadyInConference = callMgr.isConferenceCall(event.getCallId());
		
		if(!alreadyInConference) {
			// With reason conference, a conference device is only recorded on the CallData. Any
			// other party gets a ParticipantAddedEvent whose display name comes from the call's
			// stored names.
			if("conference".equalsIgnoreCase(reason)) {
				CallId callId = callMgr.getCallIdFromServerCallID(event.getCallId());
		
				if(event.isConferenceDevice()) {
					if(callId != null) {
						CallData callData = (CallData) callId.getProviderData();
						callData.addConferenceDevice(event.getAddressUri());
					}
				} else {
					// update the display name of non-SUT user
					ParticipantAddedEvent addedEvent = createParticipantAddedEvent();
					addedEvent.setAddressUri(event.getAddressUri());
					addedEvent.setDisplayName(((CallData) callId.getProviderData()).getDisplayName(event.getAddressUri()));
					dispatchEvent(addedEvent, event);
				}
			}
			
			// With reason singleStepTransfer, only conference devices are recorded here; other
			// parties are handled by the transfer pass below.
			if("singleStepTransfer".equalsIgnoreCase(reason)) {
				if(event.isConferenceDevice()) {
					CallId callId = callMgr.getCallIdFromServerCallID(event.getCallId());
					
					if(callId != null) {
						CallData callData = (CallData) callId.getProviderData();
						callData.addConferenceDevice(event.getAddressUri());
					}
				}
			}
		}
		
		// For the transferee, remember the transferred call and its transferor.
		// Conference devices are skipped.
		if(!event.isMyConnection() && !event.isConferenceDevice() && "singleStepTransfer".equalsIgnoreCase(reason)) {
			// The transfer data is stored under the server call id. handleTerminatedEvent reads it
			// to spot the transferor's disconnect, and handleAlertingEvent reads it to skip
			// participant replacement.
			CallId callId = callMgr.getCallIdFromServerCallID(event.getCallId());
			if(callId != null) {
				IncomingTransferCallData transferCallData = new IncomingTransferCallData(event.getAddressUri());
				transferCallData.setTransferorUri(event.getCausingAddressUri());
				callMgr.addIncomingTransferCall(event.getCallId(), transferCallData);
			}
		}
		
		// update deflect participantId which we received on the dropped leg.
		// We set the new participant id only when the new connection address is not our own address,
		// and the participant id for event.getAddressUri() is null or equals the address uri.
		alreadyInConference = callMgr.isConferenceCall(event.getCallId());
		if(!alreadyInConference && "deflect".equalsIgnoreCase(reason) && !event.isMyConnection()) {
			CallId callId = callMgr.getCallIdFromServerCallID(event.getCallId());
			if(callId != null) {
				CallData callData = (CallData)callId.getProviderData();
				String causingAddressUri = event.getCausingAddressUri();
				String causingParticipantId = callData.getParticipantId(causingAddressUri);
				String calleeAddressUri = event.getAddressUri();
				String calleeParticipantId = callData.getParticipantId(calleeAddressUri);
				// For example, a callee URI B with no id, or mapped to itself, and a causing URI A
				// mapped to user U. B is then mapped to U and recorded as the call's callee
				// address. If A maps to nothing or to itself, nothing changes.
				if (calleeParticipantId == null || calleeParticipantId.equals(calleeAddressUri)) {
					// Only map the new address uri when the causing address has a real participant id.
					if ((causingParticipantId != null) && (!causingParticipantId.equals(causingAddressUri))) {
						callData.addParticipantId(calleeAddressUri, causingParticipantId);
						callMgr.addCalleeAddressUri(callId.getId(), calleeAddressUri);
					}
				}
			}
		}
	}
	
	/*
	 * Handle a New Communication event.
	 */
	protected void handleNewCommunicationEvent(NewCommunicationEvent event) {
		// remember who is causing this call
		String causerUri = event.getCausingAddressUri();
		// The causing address is stored by server call id; handleAlertingEvent later uses it to
		// rewrite the calling address of the local alert.
		if (causerUri != null && causerUri.length() > 0) {
			_callManager.addCausingAddressUri(event.getCallId(), causerUri);
		}
		
		// For a known conference, the server call id is stored unconditionally, replacing any
		// earlier value.
		String confId = event.getConferenceId();
		if(confId != null && confId.length() > 0) {
			// Remember the server call ID of the conference.
			CallId callId = _callManager.getCallIdFromConferenceId(confId);
			if (callId != null) {
				CallData callData = (CallData)callId.getProviderData();
				callData.setCallId(event.getCallId());
			}
		}
	}
	
	/*
	 * Handle an Initiated event.
	 */
	protected void handleInitiatedEvent(InitiatedEvent event) {
		// Information only...do nothing.
	}
	
	/*
	 * Handle a Terminated event.
	 */
	protected void handleTerminatedEvent(TerminatedEvent event) {
		// Builds a participantDisconnected event and decides, by whose connection ended and why,
		// whether to send it, replace it, retype it or drop it. sendingEvent is false only while a
		// conference expansion holds back the local connection's events.
		boolean sendingEvent = true;
		
		CallEvent cevent = createCallEvent();
		cevent.setEventType("participantDisconnected");
		
		CallId callId = _callManager.getCallIdFromServerCallID(event.getCallId());
		
		// For another party's connection on a known conference call, a disconnect for someone
		// never recorded as joined is dropped.
		if (! event.isMyConnection()) {
			if (callId != null) {
				CallData cData = (CallData)callId.getProviderData();
				if (cData.isConferenceCall()) {
					String participantId = cData.getParticipantId(event.getAddressUri());
					boolean isParticipant = cData.hasParticipantJoined(participantId);
					if (! isParticipant) {
						return;
					}
				}
			}
			cevent.setAddressUri(event.getAddressUri());
			SUTCallManager callMgr = _stiCallServiceProvider.getSUTCallManager();		

			// Deflect and call pickup are handled only when the call is ours or connected. If the
			// new address is neither the starting preferred address nor the causing address, and
			// the call is not connected, replaceParticipant runs instead. It removes the
			// participant at the event's address and adds one at the causing address. Otherwise
			// the disconnect carries reason callTransferred.
			if (event.getReason().equalsIgnoreCase("deflect") || event.getReason().equalsIgnoreCase("callPickup")) {
				// ignore disconnect event with reason deflect when we
				// never received the connected event for our side of the call.
				if (callId != null && (callMgr.isMyCall(callId.getId()) || ((CallData)callId.getProviderData()).isConnected())) {
					String oldAddressUri = event.getCausingAddressUri();
					String newAddressUri = event.getAddressUri();
					String preferredUri = ((CallData)callId.getProviderData()).getStartPreferredAddressUri();
					boolean isSameAddressUri = STIUtil.isSameAddress(preferredUri, newAddressUri);
					boolean isSameAddress = STIUtil.isSameAddress(newAddressUri, oldAddressUri);
					boolean isConnected = ((CallData)callId.getProviderData()).isConnected();
					if ((!isSameAddressUri) && (!isSameAddress) && (!isConnected)) {
						// The address uri we started with is not the one of this event
						// and we are not connected, so process it as a replace.						
						replaceParticipant(callId, newAddressUri, oldAddressUri, event);
						return;
					}
					cevent.setReason("callTransferred");
				} else {
					// Unknown or never connected call, just ignore the event.
					return;		
				}
			} else if(event.getReason().equalsIgnoreCase("singleStepTransfer")) {
				if(callId != null) {
					// a transfer has been executed, we need to fire ParticipantRemoved event
					// for the transferor and add the transfer target.
					IncomingTransferCallData transferCallData = callMgr.getIncomingTransferCall(event.getCallId());
					if(transferCallData != null && event.getAddressUri().equalsIgnoreCase(transferCallData.getTransferorUri())) {
						cevent.setReason("callTranferredActive");
						cevent.setEventType("participantRemoved");
						dispatchEvent(cevent, event);
						
						ParticipantAddedEvent addedEvent = createParticipantAddedEvent();
						addedEvent.setCallId(callId.getId());
						String newAddressUri = transferCallData.getTransferTargetUri();
						
						String participantId = _stiCallServiceProvider.getSUTCallManager().getParticipantId(newAddressUri);
		
						String communityId = TelephonyCoreUtil.getCallCommunityId(callId.getId());

						if(STIUtil.isTelUri(participantId) || 
								STIUtil.isTelUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(newAddressUri))) {
							String userId = _stiCallServiceProvider.getSUTCallManager().getParticipantId(callId, newAddressUri);
							if (userId != null) {
								participantId = userId;
							}
						}
						
						addedEvent.setParticipantId(participantId);
						addedEvent.setCommunityId(communityId);
						addedEvent.setDisplayName(STIUtil.getDisplayName(participantId, communityId));
						addedEvent.setAddressUri(transferCallData.getTransferTargetUri());
						dispatchEvent(addedEvent);
					}
				} else {
					// Unknown call, just ignore the event.
					return;										
				}
				return;
			} else if(event.getReason().equalsIgnoreCase("conference")) {
				if(callId != null) {
					cevent.setEventType("participantRemoved");
				} else {
					// conference failure case, ignore this event
					return;
				}
			} else if(event.getReason().equalsIgnoreCase("resourceUnavailable")) {
				return;
			}
		} else {
			// For the local connection on a known call outside expansion, the call is marked
			// disconnected and participantDisconnected is sent now. The event sent at the end is a
			// new callTerminated, with reason callTransferred when the disconnect was a deflect.
			// For an unknown call, only the participantDisconnected is sent at the end.
			if (callId != null) {
				CallData callData = (CallData)callId.getProviderData();

				// Don't send the events while the call is being expanded to a conference
				if (! callData.isExpansionInProgress()) {
					callData.setIsConnected(false);
					
					// Send a disconnected event for all connections...
					dispatchEvent(cevent, event);
					
					cevent = createCallEvent();
					cevent.setEventType("callTerminated");
					cevent.setCallId(callId.getId());				
					if (event.getReason().equalsIgnoreCase("deflect")) {
						cevent.setReason("callTransferred");
					}
				} else {
					sendingEvent = false;
				}				
			}

			// The dropped server call id is removed for every local disconnect, known call or not.
			_callManager.removeDroppedCallId(event.getCallId());
		}
		
		if(sendingEvent) {
			dispatchEvent(cevent, event);
		}		
	}
	
	/*
	 * Handle a Held event.
	 */
	protected void handleHeldEvent(HeldEvent event) {
		// Another party's hold sends participantPaused with their address. A local hold marks the
		// CallData held and still sends the event, which the resolving overload assigns to the
		// local user. handleConnectedEvent clears the held flag.
		CallEvent cevent = createCallEvent();
		cevent.setEventType("participantPaused");
		
		if (! event.isMyConnection()) {
			cevent.setAddressUri(event.getAddressUri());
		} else {
			CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromServerCallID(event.getCallId());
			if(callId != null) {
				CallData callData = (CallData)callId.getProviderData();
				if(callData != null) {
					callData.setIsHeld(true);
				}
			}	
		}
		dispatchEvent(cevent, event);
	}
	
	/*
	 * Handle a Failed event.
	 */
	protected void handleFailedEvent(FailedEvent event) {
		if(_logger.isLoggable(Level.WARNING)) {
			_logger.warning(MessageFormat.format(LogMessages.failedEventReceived,
				event.getCallId(), event.getAddressUri(), event.getState(), event.getReason()));
		}
				
		// Every Failed event becomes a severe participantServiceError with a message from
		// STIMessageHandler. Only other parties' failures carry the address; for the local
		// connection the resolving overload sets the local user as participant.
		ServiceErrorEvent errEvent = createServiceErrorEvent();
		errEvent.setEventType("participantServiceError");
		errEvent.setSeverity("severe");
		errEvent.setDetails(STIMessageHandler.getErrorMessage(event));
		
		if (! event.isMyConnection()) {
			errEvent.setAddressUri(event.getAddressUri());
		}

		dispatchEvent(errEvent, event);
		if(_logger.isLoggable(Level.WARNING)){
			_logger.warning(NLS.bind(LogMessages.warning,errEvent.getDetails()));
		}		
	}
	
	/*
	 * Handle a Call Info event.
	 */
	protected void handleCallInfoEvent(CallInfoEvent event) {
		// The whole event is handed to the provider.
		_stiCallServiceProvider.handleCallInfoEvent(event);
	}
	
	/*
	 * Handle a Connected event.
	 */
	protected void handleConnectedEvent(ConnectedEvent event) {
		// On a local connection to a conference the local user moderates, the connected event is
		// held back until that user has joined; the address is recorded instead. On a
		// non-conference call, the softphone mute state is applied again and the local address is
		// stored. Connections of conference devices are suppressed. Local connections then mark
		// the call connected. Whatever is not suppressed is sent as participantConnected.
		boolean dispatch = true;
		CallData callData = null;
		
		CallId callId = _callManager.getCallIdFromServerCallID(event.getCallId());
		if (event.isMyConnection() &&  callId != null && callId.isConferenceCall()) {
			String loginUserId = _stiCallServiceProvider.getSUTUserManager().getLocalUserId();
			
			callData = (CallData)callId.getProviderData();
			if (callData != null) {
				if (callData.getConferenceModerator().equalsIgnoreCase(loginUserId)) {
					if (! callData.hasParticipantJoined(loginUserId)) {
						dispatch = false;
						_stiCallServiceProvider.getSUTCallManager().addCallAddressUri(callId.getId(), event.getAddressUri());                            
					}
				}
			}
		} else if (callId != null && !callId.isConferenceCall()) {
			// Re-apply the mute state of a softphone call once it is connected
			callData = (CallData)callId.getProviderData();
			if(callData != null){
				// Only calls with a softphone call id get their mute state sent again; the call's
				// stored mute flag decides between mute and unmute for the local user.
				if(callData.getSoftphoneCallId() != null) {
					try{
						if(callData.isMuted()){
							_stiCallServiceProvider.muteParticipant(callId, 
				  			                                        _stiCallServiceProvider.getSUTUserManager().getLocalUserId());
						}
						else{
							_stiCallServiceProvider.unmuteParticipant(callId, 
				  			                                        _stiCallServiceProvider.getSUTUserManager().getLocalUserId());
						}
					} catch(TelephonyServiceException ex) {
						if (_logger.isLoggable(Level.SEVERE)){
							String message = NLS.bind(LogMessages.stiEventProcessingError, new Object[] { event.getType(), ex.getMessage() });
							_logger.log(Level.SEVERE, message, ex);
						}
					}
				}
				
				// Set the address uri when we get this event.
				if (event.isMyConnection()	&& callData != null) {
					callData.setAddressUri(event.getAddressUri());
				}
				
				if (callData.isConferenceDevice(event.getAddressUri())) {
					dispatch = false;
				}

			}
		}

		// A local connection whose address is not a softphone address clears the softphone call
		// id, so later connected events skip the mute step.
		if (event.isMyConnection() && callId != null) {
			((CallData)callId.getProviderData()).setIsConnected(true);
			String addressUri = event.getAddressUri();
			if (!_stiCallServiceProvider.isSoftphoneAddressUri(addressUri)) {
				callData.setSoftphoneCallId(null);
			}			
		}
		
		if (dispatch) {
			CallEvent cevent = createCallEvent();
			cevent.setEventType("participantConnected");
		
			// Another party's connection carries their address. The local connection instead
			// clears the held flag set by handleHeldEvent.
			if (! event.isMyConnection()) {
				cevent.setAddressUri(event.getAddressUri());
			} else {
				CallId callId1 = _stiCallServiceProvider.getSUTCallManager().getCallIdFromServerCallID(event.getCallId());
				if(callId1 != null) {
					CallData callData1 = (CallData)callId1.getProviderData();
					if(callData1 != null) {
						callData1.setIsHeld(false);
					}
				}
			}
			dispatchEvent(cevent, event);
		}
	}	
	
	/*
	 * Handle a Busy event. Busy events are ignored.
	 */
	protected void handleBusyEvent(BusyEvent event) {
	}
	
	/*
	 * Handle a Service Error event.
	 */		
	protected void handleServiceErrorEvent(com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEvent event) {
		// Errors naming a server call id that the call manager does not know are dropped with an
		// INFO log. Errors with no call id are always reported. The error becomes a moderate
		// callServiceError with the reason code as a decimal string. The device manager receives
		// both events before dispatch.
		String callId = event.getCallId();
		CallId internalCallId = null;
		
		if (callId != null && callId.length() > 0) {
			internalCallId = _callManager.getCallIdFromServerCallID(callId);
		
			boolean ignoreIt = internalCallId == null;
			if (ignoreIt) {
				if(_logger.isLoggable(Level.INFO)){
					String message = NLS.bind(LogMessages.ignoreServiceError, callId);
					_logger.info(message);
				}
				return;				
			}
		}		

		if(_logger.isLoggable(Level.WARNING)){
			_logger.warning(MessageFormat.format(LogMessages.stiServiceError, 
					event.getCallId(), event.getReasonCode(), event.getReason()));
		}
				
		ServiceErrorEvent cevent = createServiceErrorEvent();
		cevent.setEventType("callServiceError");
		cevent.setErrorCode(String.valueOf(event.getReasonCode()));		
		cevent.setDetails(STIMessageHandler.getErrorMessage(event));
		cevent.setSeverity("moderate");
		
		_stiCallServiceProvider.getSTIDeviceManager().handleServiceErrorEvent(event, cevent);
		dispatchEvent(cevent);	
	}
	
	/*
	 * Handle a Service event. This indicates when an STI service
	 * becomes available or unavailable
	 */
	protected void handleServiceEvent(ServiceEvent event) {
		// Availability picks between the provider's available and unavailable handlers, both given
		// this listener's community.
		if (event.isAvailable()) {
			_stiCallServiceProvider.handleServiceAvailable(_communityId, event);
		} else {
			_stiCallServiceProvider.handleServiceUnavailable(_communityId, event);
		}
	}
	
	/**
	 * Handle a Ruleset Changed event.
	 */
	protected void handleRuleSetChangedEvent(RuleSetChangedEvent event) {
		// Passes the request id and location of the changed rule set to the rule manager.
		_stiCallServiceProvider.getSTIRuleManager().handleRuleSetChanged(event.getRequestId(), event.getLocation());
	}
	
	/*
	 * Handle an Alerting event. This can be used to inform of an incoming call. 
	 */
	protected void handleAlertingEvent(AlertingEvent event) {
		// For the local user's alert, a causing address stored by handleNewCommunicationEvent
		// replaces the calling address and display name when it differs from them. The alert then
		// goes to the conference or non-conference path. For another party's alert, participant
		// replacement is considered only when no incoming transfer is recorded for the call.
		if(event.isMyConnection()) {
			String causingAddressUri = _callManager.getCausingAddressUri(event.getCallId());
			if (causingAddressUri != null
					&& ! causingAddressUri.equals(event.getCallingAddressUri())) {
				((AlertingEventInternal) event).setCallingAddressUri(causingAddressUri);
				((AlertingEventInternal) event).setCallingDisplayName(causingAddressUri);
				if(_logger.isLoggable(Level.FINE)){ 
					String message = NLS.bind(LogMessages.rewriteAlerting, STIUtil.getDetails(event));
					_logger.fine(message);
				}
			}		
			if (event.isConferenceCall()) {
				handleConferenceCallAlertingEvent(event);
			} else {
				handleNonConferenceCallAlertingEvent(event);
			}
		} else {
			IncomingTransferCallData transferCallData = _stiCallServiceProvider.getSUTCallManager().getIncomingTransferCall(event.getCallId());					
			if(transferCallData == null) {
				String addrUri = event.getAddressUri();
				String callingAddrUri = null;
				CallId callId = _callManager.getCallIdFromServerCallID(event.getCallId());
				CallData cData = null;
									
				if(callId != null) {
					callingAddrUri = ((_callManager.getCalleeAddressUri(callId.getId())));
					cData = (CallData)callId.getProviderData();
					// The calling address of the alert, not the alerting device's address, is
					// recorded as the current alerting address.
					cData.setCurrentAlertingAddressUri(event.getCallingAddressUri());
				}
					
				// When the call rings a different device than its callee address, and the callee
				// caused it, that device is not a conference device. replaceParticipant then
				// removes the callee-address participant and adds the alerting address.
				if (callingAddrUri != null 
						&& ! STIUtil.isSameAddress(addrUri, callingAddrUri)
					    && STIUtil.isSameAddress(event.getCausingAddressUri(), callingAddrUri)
						&& cData != null
						&& ! cData.isConferenceDevice(addrUri)) {
					// Replace participant if the alerting address is not the callee address,
					// the causing address is the callee address, and
					// alerting device is not a conference device
					replaceParticipant(callId, callingAddrUri, addrUri, event);
				}
			}
		}
	}

	/*
	 * Handle a Display Info Changed event. Only the display name is updated.
	 */
	protected void handleDisplayInfoChangedEvent(DisplayInfoChangedEvent event) {
		// Renames the person behind a phone number when the server supplies a display name. The
		// event is ignored if the call, address or name is missing. The number is contracted and
		// prefixed with "tel:" to find the person in the provider's community, and the new name is
		// also stored in CallData under that tel form.
		CallId callId = _callManager.getCallIdFromServerCallID(event.getCallId());

		String phone = event.getAddressUri();
		String newDisplayName = event.getDisplayName();
		
		if (callId == null || phone == null || newDisplayName == null)
			return;	
			
	 	String oldPhone = STIUtil.contractNumber(phone);
	 	String oldPhoneTelFormat = "tel:" + oldPhone;
	 	PersonInternal peerPerson = PeopleUtil.getPerson(oldPhoneTelFormat, _stiCallServiceProvider.getCommunityId(), false);
	
	 	if(_logger.isLoggable(Level.FINE)){
	 		_logger.log(Level.FINE, "handleDisplayInfoChangedEvent> phone >" + oldPhone+ "<");
	 		_logger.log(Level.FINE, "handleDisplayInfoChangedEvent> altered addressUri >" + oldPhoneTelFormat+ "<");
	 		_logger.log(Level.FINE, "handleDisplayInfoChangedEvent> event display name >" + newDisplayName + "<");
	 		_logger.log(Level.FINE, "handleDisplayInfoChangedEvent> person.displayName >" + peerPerson.getDisplayName() + "<");
	 		_logger.log(Level.FINE, "handleDisplayInfoChangedEvent> person.contactId >" + peerPerson.getContactId() + "<");
	 	}						
	
 		String existingDisplayName = peerPerson.getDisplayName();
	 	// The name is changed only when the current name looks like the number, or is a guest
	 	// name. For example, number "5550100" with current name "0100" qualifies because the
	 	// number ends with it. An empty current name always qualifies, since every string ends
	 	// with "".
	 	if( oldPhone.equals(existingDisplayName) ||  existingDisplayName.endsWith(oldPhone) ||
	 			oldPhone.endsWith(existingDisplayName) || isGuest(existingDisplayName)) {
	 			 			
	 		// checkIfChangingDisplayNameIsNotNeeded can still stop the change, given the current
	 		// call window caller name.
	 		if(checkIfChangingDisplayNameIsNotNeeded(newDisplayName, peerPerson.getDisplayName(),
	 				getCallWindowDisplayedName(callId.getId()))) return;
	 		
	 		if ( _logger.isLoggable(Level.FINE)){ 		 		
				_logger.log ( Level.FINE , "handleDisplayInfoChangedEvent> person.displayname change from:"+existingDisplayName+" to:" + newDisplayName );					
			}
			

			peerPerson.setDisplayName(newDisplayName);
			
			CallData callData = (CallData)callId.getProviderData();
			callData.setDisplayName(oldPhoneTelFormat, newDisplayName);
	 	}
		
	}

	/* Don't replace the display name if it already shows something nicer than just 
	 * a phone number (tel URI), unless the new name is not a number either.
	 * @param eventName: a name in the incoming event
	 * @param personName: a name of the participant
	 * @param callWindowName: the caller name shown in the call window, may be null
	 */
	private boolean checkIfChangingDisplayNameIsNotNeeded(String eventName,
			String personName, String callWindowName) {
		// Returns true when the rename should be skipped. Names are compared after stripping
		// "tel:" and one leading "+", then all whitespace and punctuation. For example, "tel:+1
		// 555-0100" becomes "15550100", which counts as a number, so the rename is skipped. "$" is
		// a currency symbol rather than punctuation, so the "$xn$" prefix survives this stripping.
		String eventDisplayName = removeTelPrefix(eventName).replaceAll("\\s+", "").replaceAll("\\p{P}","");
		String personDisplayName = removeTelPrefix(personName).replaceAll("\\s+", "").replaceAll("\\p{P}","");
		_logger.log ( Level.FINE, " event and person display names after removing spaces and punctuations are:" +
				eventDisplayName + ";" + personDisplayName);
		
		// A new name that is empty or just a number brings nothing better, so it is skipped.
		if (eventDisplayName == null || eventDisplayName.isEmpty() || isTelNum(eventDisplayName)) {
			_logger.log ( Level.FINE, "event display Name is tel URI, no need to change");
			return true;
		}
		
		if (unformattedNumbersAreLogicallySame(eventDisplayName, personDisplayName)) {
			_logger.log ( Level.FINE, "formatted displayNames are logically same, no need to change");
			return true;
		}
		
		// A person name that is neither a number nor "$xn$"-prefixed already holds a real name and
		// is kept. For example, event "Alice Smith" against person "tel:+1 555 0100" gets past
		// this check.
		if(personDisplayName != null && !isTelNum(personDisplayName) && !personDisplayName.startsWith("$xn$")) {
			_logger.log ( Level.FINE, "person display Name is neither tel URI nor start with $xn$, no need to change");
			return true;
		} 
		
		// The call window name is checked the same way when a window exists; with no window the
		// rename goes ahead.
		if (callWindowName != null) {
			String unformattedCallWindowDisplayName = removeTelPrefix(callWindowName)
					.replaceAll("\\s+", "").replaceAll("\\p{P}","");
			_logger.log ( Level.FINE, "unformatted call window display Name " + unformattedCallWindowDisplayName);

			if(!isTelNum(unformattedCallWindowDisplayName) && !unformattedCallWindowDisplayName.startsWith("$xn$")) {
				_logger.log ( Level.FINE, "call window display Name is neither tel URI nor start with $xn$, no need to change");
				return true;
			}
		}
		return false;
	}
	
	
	
	
	/** 
	 * Returns the caller name shown in the call window of the given call, if the window exists.
	 * @param callId the call id
	 * @return the displayed caller name or null
	 */
	private String getCallWindowDisplayedName(String callId) {
		// Returns null when no call window is open for the call.
		ICallWindow window = CallWindowHandler.getCallWindow(callId);
		if (window != null) {
			String name = window.getCallerName();
			_logger.log ( Level.FINE, "callWindow exists for the callID:" + callId + ", and caller name displayed there is: " + name);
			return name;
		}
		return null;
	}

	/**
	 * True when the string is a tel URI or parses as a number.
	 */
	private boolean isTelNum(String eventDisplayName) {
		
		if(!STIUtil.isTelUri(eventDisplayName) && !isNumeric(eventDisplayName)) {
			_logger.log ( Level.FINE, "not a tel uri:" + eventDisplayName);
			return false;
		}
		return true;
			
	}
	
	/**
	 * Double.parseDouble also accepts forms such as "NaN", "Infinity" and "1e5", so such strings
	 * count as numeric here.
	 */
	private boolean isNumeric(String eventDisplayName) {
		try {
			Double.parseDouble(eventDisplayName);
			return true;
		} catch(NumberFormatException e) {
		}
		_logger.log ( Level.FINE, "String is not a number:" + eventDisplayName);	
		return false;
	}
	
	
	/**
	 * Case-insensitive equality of the stripped names; a null second name gives false.
	 */
	private boolean unformattedNumbersAreLogicallySame(String eventDisplayName,
			String existingDisplayName ){
		if (eventDisplayName.equalsIgnoreCase(existingDisplayName)) {
			_logger.log ( Level.FINE, "event display name and person display name are logically same");
			return true;
		}
		_logger.log ( Level.FINE, "event display name and person display name are logically NOT same");
		return false;
	}


	/**
	 * A null name becomes "", so callers can chain replaceAll safely. For example, "tel:+4930"
	 * becomes "4930", while "+tel:1" loses only its "+".
	 */
	private String removeTelPrefix(String eventName) {
		if(eventName == null) {
			return "";
		}
		String eventDisplayName = eventName;
		if(eventDisplayName.startsWith("tel:")) {
			eventDisplayName = eventDisplayName.substring(4);
		}
		
		if(eventDisplayName.length() > 0 && eventDisplayName.charAt(0) == '+') {
			eventDisplayName = eventDisplayName.substring(1);
		}
		return eventDisplayName;
	}
	
	
	/*
	 * Helper to dispatch call event.
	 */
	private void dispatchEvent(final CallEvent event) {
		
		// Sends the event exactly as built, with no participant or call resolution. The provider's
		// dispatch runs the Runnable that hands the event to the provider's dispatchEvent.
		_stiCallServiceProvider.dispatch(new Runnable() {

			@Override
			public void run() {
				_stiCallServiceProvider.dispatchEvent(event);				
			}
			
		});
		
	}
	
	/*
	 * Helper to dispatch call event.
	 */
	private void dispatchEvent(CallEvent event, com.ibm.collaboration.realtime.telephony.sti.event.CallEvent stiCallEvent) {
		// Fills in the participant, address uri and provider data from the originating STI event
		// before dispatch. A tel or "strange" format address is contracted and set as the address
		// uri. Any other value becomes the participant id. The local connection then takes the
		// local user's id, and other addresses are mapped to user ids through the call manager.
		// Any exception is logged at SEVERE, and the event is then dropped.
		try {
			if (_logger.isLoggable(Level.FINE)) {
				String message =
					NLS.bind(LogMessages.createdEventFor,
								new Object[] {STIUtil.getDetails(event),
											  STIUtil.getDetails(stiCallEvent)});									  
				_logger.fine(message);
			}
		
			String participantUri = null;
			String participantId = null;
			if (stiCallEvent instanceof AlertingEvent) {
				if(stiCallEvent.isMyConnection()
					&& ! "callTransferredToDevice".equals(event.getReason())) {
					AlertingEvent alertingEvent = (AlertingEvent) stiCallEvent;
					String moderatorUri = alertingEvent.getModeratorAddressUri();
					if (moderatorUri != null && moderatorUri.length() > 0) {
						participantId = alertingEvent.getModeratorAddressUri();
					} else {
						participantId = alertingEvent.getCallingAddressUri();
					}
				} else {
					participantId = stiCallEvent.getAddressUri();
				}
			} else {			
				participantId = stiCallEvent.getAddressUri();
			}

			if(STIUtil.isTelUri(participantId) || STIUtil.isStrangeFormat(participantId)){	
				participantId = STIUtil.contractNumber(participantId);
				participantUri = TelephonyCoreUtil.convertPhoneNumberToAddressUri(participantId);						
				event.setAddressUri(participantUri);
			}
			else{
		
				event.setParticipantId(participantId);
				// A non-phone value is taken as the participant id itself, and any address uri set
				// earlier by the handler is cleared.
				event.setAddressUri(null);
			}
													
			// Incoming call events are excluded so they keep the caller's identity even though the
			// alert arrived on the local connection.
			if (stiCallEvent.isMyConnection() && !(event instanceof IncomingCallEvent)) {
				event.setParticipantId(_stiCallServiceProvider.getSUTUserManager().getLocalUserId());
			} else if (event.getAddressUri() != null && event.getParticipantId() == null) {
				String userId = _stiCallServiceProvider.getSUTCallManager().getParticipantId(participantId);
				if (userId == null) {
					// Look the participant id up by the converted address uri as well
					userId = _stiCallServiceProvider.getSUTCallManager().getParticipantId(event.getAddressUri());
				}
				if (userId == null) {
					userId = participantId;
				}
				
				if(STIUtil.isTelUri(userId) || 
						STIUtil.isTelUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(participantId))) {
					CallId id = _stiCallServiceProvider.getSUTCallManager().getCallIdFromServerCallID(stiCallEvent.getCallId());
					String callUserId = _stiCallServiceProvider.getSUTCallManager().getParticipantId(id, participantId);	
					
					// A call-specific id that is itself a phone number is swapped for the
					// participant id of matching incoming call data. A match means the contracted
					// address equals the contracted id, ignoring case; the data is found by that
					// id or else by the call id.
					if(callUserId != null && TelephonyCoreUtil.isPhoneNumber(callUserId) &&
							STIUtil.isTelUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(callUserId))) {
						IncomingCallData callData = _stiCallServiceProvider.getSUTCallManager().getIncomingCallData(callUserId);
						if(callData == null && id != null) {
							callData = _stiCallServiceProvider.getSUTCallManager().getIncomingCallData(id.getId());
						}
						if(callData != null && STIUtil.contractNumber(callData.getAddressUri()).equalsIgnoreCase(STIUtil.contractNumber(callUserId))) {
							callUserId = callData.getParticipantId();
						}
					} else if(callUserId == null && stiCallEvent instanceof AlertingEvent) {
						IncomingCallData callData = _stiCallServiceProvider.getSUTCallManager().getIncomingCallData(stiCallEvent.getCausingAddressUri());
						if(callData != null) {
							callUserId = callData.getParticipantId();
						}
					}
					if (callUserId != null) {
						userId = callUserId;
					}
 				}								
				// Tel ids have their context removed before being set as the participant.
				if(STIUtil.isTelUri(userId)) {
					userId = STIUtil.removeContextFromPhoneNumber(userId);
				}
				event.setParticipantId(userId);
			}

			// Listeners need provider data to find the call, so known calls get the call id and
			// CallData. participantConnected for an unknown call is dropped. Other events for an
			// unknown call get a fresh CallData holding just the server call id.
			if (event.getProviderData() == null) {
				// Try to set the call id and provider data so that the proper call instance can be found
				// bcuz we cannot dispatch any call events without it.	
				CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromServerCallID(stiCallEvent.getCallId());
		
				if (callId != null) {
					event.setCallId(callId.getId());
					event.setProviderData(callId.getProviderData());
				} else {
					if (event.getEventType().equals("participantConnected")) {
						//cannot find a valid call instance for the connected event, cannot dispatch an internal call event
						return;
					}
					// Create new call data with the server call id populated.
					CallData cData = new CallData(stiCallEvent.getCallId());
					event.setProviderData(cData);
				}
			}

			if (_logger.isLoggable(Level.FINE)) {
				String message =
					NLS.bind(LogMessages.dispatchingEvent,
								new Object[] {STIUtil.getDetails(event),
											  STIUtil.getDetails(stiCallEvent)});									  
				_logger.fine(message);
			}
						
			dispatchEvent(event);
		
		} catch (Exception e) {
			if (_logger.isLoggable(Level.SEVERE)){
				_logger.log(Level.SEVERE, LogMessages.dispatchEventError, e);
			}
		}
	}

	protected CallEvent createCallEvent() {
		return CallEventFactory.getInstance().createCallEvent();
	}
	
	protected ParticipantAddedEvent createParticipantAddedEvent() {
		return CallEventFactory.getInstance().createParticipantAddedEvent();
	}
	
	protected CallPropertiesEvent createCallPropertiesEvent(){
		return CallEventFactory.getInstance().createCallPropertiesEvent();
	}

	protected PropertyChangeEvent createPropertyChangeEvent() {
		return CallEventFactory.getInstance().createPropertyChangeEvent();
	}
	
	protected ServiceErrorEvent createServiceErrorEvent() {
		return CallEventFactory.getInstance().createServiceErrorEvent();
	}
	
	/**
	 * Every incoming call event made here is marked as a telephone call.
	 */
	protected IncomingCallEvent createIncomingCallEvent() {
		IncomingCallEvent ev = CallEventFactory.getInstance().createIncomingCallEvent();
		ev.setIsTelephoneCall(true);
		return ev;
	}
	
	/**
	 * For a known conference, stores the server call id and the current alerting address. A
	 * transfer to another device becomes callTransferred. A pending end call drops the call and
	 * stops. Otherwise the call is marked as a conference with the invited moderator and is
	 * connected at the call's own address, or at the preferred device. An alert with an unknown
	 * conference id becomes an incoming conference call event. One with no conference id becomes a
	 * plain incoming call.
	 */
	private void handleConferenceCallAlertingEvent(AlertingEvent event) {
		String conferenceId = event.getInvitedConferenceId();
		
		CallId callId = _stiCallServiceProvider.getSUTCallManager().getCallIdFromConferenceId(conferenceId);

		if (callId != null) {
			CallData cData = (CallData)callId.getProviderData();
			
			cData.setCallId(event.getCallId());
			
			boolean transfer = cData.isTransfer(event.getAddressUri());					
			
			// Remember the new alerting address
			cData.setCurrentAlertingAddressUri(event.getAddressUri());
			if (transfer){
				CallEvent cevent = createCallEvent();
				cevent.setEventType("callTransferred");
				cevent.setReason("callTransferredToDevice");
				cevent.setCallId(callId.getId());
				dispatchEvent(cevent, event);
			} else {
				if (cData.isPendingEndCall()) {
					// If there is a conference end call pending, then drop the call now.					
					try {
						_stiCallServiceProvider.endCall(callId);
					} catch (TelephonyServiceException tse) {
						if (_logger.isLoggable(Level.SEVERE)){
							String message =
								NLS.bind(LogMessages.cannotDropConferenceCall,
												conferenceId);
							_logger.log(Level.SEVERE, message, tse);
						}						
					}
					return;
				}
				cData.setConferenceCall(true);
				cData.setConferenceId(conferenceId);
				cData.setConferenceModerator(event.getInvitedConferenceModerator());
						
				// The call's own address is used when set; otherwise the device manager's
				// preferred address receives the call.
				String deflectingAddressUri = cData.getAddressUri();
				if (deflectingAddressUri == null) {
					deflectingAddressUri = _stiCallServiceProvider.getSTIDeviceManager().getPreferredAddressUri();
				}
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine(MessageFormat.format(LogMessages.deflectingIncomingCall, event.getCallId(), deflectingAddressUri));
				}
				IncomingCallEvent e = createIncomingCallEvent();
				e.setCommunityId(_communityId);
				e.setIsConferenceCall(true);
				e.setProviderData(cData);		
											
				// put is used rather than setProperty because the value is an event object, not a
				// string.
				Properties opts = new Properties();
				opts.put("incomingCallEvent", e);
				opts.setProperty("addressUri", deflectingAddressUri);
				CallOptions callOpts = CallFactory.getInstance().createCallOptions();
				callOpts.setProperties(opts);
				try {
					// Connection failures are only logged; no error event is sent.
					_stiCallServiceProvider.connectIncomingCall(callId.getId(), callOpts);
				} catch (TelephonyServiceException t) {
					if (_logger.isLoggable(Level.SEVERE)) {
						_logger.log(Level.SEVERE, LogMessages.deflectCallError, t);
					}						
				}
			}
		} else {
			if(conferenceId != null && conferenceId.length() != 0) {
				// Incoming invitation to an unknown conference
				IncomingCallEvent cevent = createIncomingCallEvent();
								
				String calledAddress = event.getModeratorAddressUri();
				// Here any non-null moderator address is used, even an empty one. The
				// no-conference branch below also requires a non-empty value.
				if (calledAddress != null) {
					cevent.setAddressUri(event.getModeratorAddressUri());
				} else {
					cevent.setAddressUri(event.getCallingAddressUri());
				}
				
				// Called addresses are the contracted alerting address first, then each contracted
				// alternate alerting address in order.
				List<String> calledAddressUris = new ArrayList<String>();
				calledAddressUris.add(STIUtil.contractNumber(event.getAddressUri()));
				
				String[] alternateUris = event.getAlternateAlertingAddressUris();
				if (alternateUris != null) {
					for(int i = 0; i < alternateUris.length; i++) {
						calledAddressUris.add(STIUtil.contractNumber(alternateUris[i]));
					}
				}
																				
				
				cevent.setCalledAddressUris(calledAddressUris);
				cevent.setCallerName(event.getCallingDisplayName());
				cevent.setCommunityId(_communityId);
				cevent.setIsConferenceCall(true);
				
				List<String> newParticipantIds = new ArrayList<String>();
				// Participant ids and indexes are parallel lists, so the index list must be at
				// least as long as the id list. An index of -1 marks a regular participant. Any
				// other index sets the person's display name to the guest_with_index message for
				// that index.
				int participantCount = event.getConferenceParticipantIds().size();
				List<Integer> indices = event.getConferenceParticipantIndexes();
				
				for (int i = 0; i < participantCount; ++i) {
					Integer index = indices.get(i);
					String id = (String) event.getConferenceParticipantIds().get(i);

					// Indexed participants are guests, set the display name to "guest i"
					if (index != -1) {
						String displayName = NLS.bind(Messages.guest_with_index, index);
						((Person) PeopleUtil.getPerson(id, null, true)).setDisplayName(displayName);
					}
					newParticipantIds.add(id);
				} 
				cevent.setConferenceParticipantIds(newParticipantIds);
							
				String moderatorId = event.getInvitedConferenceModerator();
				cevent.setParticipantId(moderatorId);

				// A new CallData carries the conference id, moderator, participants and alerting
				// address, so later events for this conference can find them.
				if (cevent.getProviderData() == null) {
					CallData cData = new CallData(event.getCallId());
					cData.setConferenceId(conferenceId);
					cData.setConferenceModerator(moderatorId);
					cData.setConferenceCall(true);
					cData.setConferenceParticipants(newParticipantIds);
					cData.setCurrentAlertingAddressUri(event.getAddressUri());
					cevent.setProviderData(cData);
				}
				dispatchEvent(cevent, event);
			} else {
				// Generate the call pending event (it's incoming if it's still in Alerting state)
				IncomingCallEvent cevent = createIncomingCallEvent();
								
				String calledAddress = event.getModeratorAddressUri();
				if (calledAddress != null && calledAddress.length() > 0) {
					cevent.setAddressUri(event.getModeratorAddressUri());
				} else {
					cevent.setAddressUri(event.getCallingAddressUri());
				}				
							
				List<String> calledAddressUris = new ArrayList<String>();
				calledAddressUris.add(STIUtil.contractNumber(event.getAddressUri()));
				
				String[] alternateUris = event.getAlternateAlertingAddressUris();
				if (alternateUris != null) {
					for(int i = 0; i < alternateUris.length; i++) {
						calledAddressUris.add(STIUtil.contractNumber(alternateUris[i]));
					}
				}

				cevent.setCalledAddressUris(calledAddressUris);
				cevent.setCommunityId(_communityId);
						
				cevent.setCallerName(event.getCallingDisplayName());
				
				String moderatorId = event.getInvitedConferenceModerator();
				cevent.setParticipantId(moderatorId);

				dispatchEvent(cevent, event);
			}
		}			
	}
			
	/**
	 * A call that is unknown and not in the dropped list is a new incoming call and produces an
	 * incoming call event. If a transfer is recorded under the causing address, the caller is
	 * shown as the transferee and the incoming call data is stored again under the transferee's
	 * address. A known call alerting again means it moved to another device. An unknown call in
	 * the dropped list produces nothing.
	 */
	private void handleNonConferenceCallAlertingEvent(AlertingEvent event) {

		CallId callId = _callManager.getCallIdFromServerCallID(event.getCallId());
		boolean pending = _callManager.isDroppedCallId(event.getCallId());
		if (callId == null && !pending) {									
			// For a transferred incoming call, show the transferee as the caller.
			IncomingCallData incomingCallData = _callManager.getIncomingCallData(event.getCausingAddressUri());
			if (incomingCallData != null) {
				if (incomingCallData.isTransfer()) {
					String participant = incomingCallData.getTrasfereeUri();
					if (participant != null) {								
						((AlertingEventInternal) event).setCallingAddressUri(participant);
						((AlertingEventInternal) event).setCallingDisplayName(participant);
						if(_logger.isLoggable(Level.FINE)){ 
							String message = NLS.bind(LogMessages.rewriteAlerting, STIUtil.getDetails(event));
							_logger.fine(message);
						}
						_callManager.removeIncomingCall(incomingCallData);
						_callManager.addIncomingCall(participant, incomingCallData);
					}											
				}				
			}																
			// Generate the call pending event (it's incoming if it's still in Alerting state)
			IncomingCallEvent cevent = createIncomingCallEvent();
									
			cevent.setAddressUri(event.getCallingAddressUri());
			List<String> calledAddressUris = new ArrayList<String>();
			calledAddressUris.add(STIUtil.contractNumber(event.getAddressUri()));
			String[] alternateUris = event.getAlternateAlertingAddressUris();
			if (alternateUris != null) {
				for(int i = 0; i < alternateUris.length; i++) {
					calledAddressUris.add(STIUtil.contractNumber(alternateUris[i]));
				}
			}
										
			cevent.setCalledAddressUris(calledAddressUris);
			cevent.setCommunityId(_communityId);
			cevent.setCallerName(event.getCallingDisplayName());
			dispatchEvent(cevent, event);
		} else if (callId != null) {		
			// A known call alerts on another device, so it was transferred to that device.
			CallEvent cevent = createCallEvent();
			cevent.setEventType("callTransferred");
			cevent.setReason("callTransferredToDevice");
			cevent.setCallId(callId.getId());

			dispatchEvent(cevent, event);			
		}				
	}
	
	/**
	 * Sends participantRemoved, with reason callTransferredToDevice, for the first address, using
	 * the participant id the call manager gives for it. It then makes the second address the
	 * callee address and announces it with a ParticipantAddedEvent. A tel-URI display name is
	 * shown without its context and prefix.
	 */
	private void replaceParticipant(CallId callId, String oldAddressUri, String newAddressUri,
			com.ibm.collaboration.realtime.telephony.sti.event.CallEvent stiEvent) {
	
		if (_logger.isLoggable(Level.FINE)) {
			String message = NLS.bind(LogMessages.replaceParticipant, 
	 				  	              STIUtil.getDetails(stiEvent));
	 		_logger.fine(message);
	 	}
		 	
	 	// removeParticipant
	 	CallEvent cevent = createCallEvent();
	 	cevent.setEventType("participantRemoved");
	 	cevent.setReason("callTransferredToDevice");
	 	cevent.setAddressUri(oldAddressUri);
	 	String oldParticipantId = _callManager.getParticipantId(oldAddressUri);
	 	cevent.setParticipantId(oldParticipantId);
	 	cevent.setCallId(callId.getId());
	 	dispatchEvent(cevent);

	 	// add new participant
	 	_callManager.replaceCalleeAddressUri(callId.getId(), newAddressUri);

	 	ParticipantAddedEvent addedEvent = createParticipantAddedEvent();
	 	addedEvent.setAddressUri(newAddressUri);
	 	
	 	String participantId = _callManager.getParticipantId(callId, newAddressUri);
	 	String communityId = TelephonyCoreUtil.getCallCommunityId(callId.getId());
	 	String displayName = STIUtil.getDisplayName(participantId, communityId);
	 	
		if (STIUtil.isTelUri(displayName)) {
			displayName = STIUtil.removeContextFromPhoneNumber(displayName);
			displayName = STIUtil.removePrefix(displayName);
		}
	 	
	 	addedEvent.setDisplayName(displayName);
	 	addedEvent.setCommunityId(communityId);

	 	// A terminated event's own address is the departing party, so running it through the
	 	// resolving overload would assign the new participant to that party; it is sent directly
	 	// with its call and participant ids instead. Alerting events resolve to the alerting
	 	// address, which is the new one.
	 	if (stiEvent instanceof TerminatedEvent) {
	 		// call id and participant's participant id and uri from disconnect
	 		addedEvent.setCallId(callId.getId());
	 		addedEvent.setParticipantId(participantId);
	 		dispatchEvent(addedEvent);
	 	} else {
	 		dispatchEvent(addedEvent, stiEvent);
	 	}
	}
	
	/*
	 * Sets the given address uri on every participant of the call with the same phone number.
	 */
	private void updateExternalAddressUri(CallId id, String addressUri) {
		// Compares only the phone numbers and overwrites the address uri of every matching
		// participant on the Call; failures reading participants are logged.
		Call call = CallHandler.getCall(id.getId());

		try {
			List<Participant> participants = call.getParticipants();
			
			for(int i = 0; i < participants.size(); i++) {
				Participant participant = participants.get(i);
				
				// compare the phone number only
				if(TelephonyCoreUtil.isSamePhoneNumber(addressUri, participant.getAddressUri())) {
					((ParticipantInternal)participant).setAddressUri(addressUri);
				}
			}
		} catch (TelephonyServiceException e) {
			if (_logger.isLoggable(Level.WARNING)) {							
				_logger.log(Level.WARNING, e.getMessage(), e);
			}			
		} 		
	}
		
	/*
	 * Returns the participant id for the given user id of a conference participant.
	 * Only user ids starting with "tel:" are looked up in the call data.
	 */
	private String getActualUserId(CallId id, String userId) {
		// userId must be non-null. Only "tel:" ids on a known call are mapped: an id already in
		// the conference participant list is returned as is. Otherwise CallData's lookup is used,
		// and if it finds nothing the id itself is returned.
		if(userId.startsWith("tel:") && id != null) {
			CallData callData = (CallData)id.getProviderData();
			for (String pId : callData.getConferenceParticipants()) {
				if(userId.equals(pId)) {
					// If the participantId was passed in rather than the index, just return it
					return userId;
				}
			}
			String actualId = callData.getParticipantId(userId, false);
			if (actualId != null) {
				return actualId;
			}
			return userId;
		}
		return userId;
	}
	
	/**
	 * Checks the name against guest_with_index for indexes 1 through the provider's maximum user
	 * count. With a maximum of 3, indexes 1, 2 and 3 are tried; zero or a negative maximum tries
	 * none. A null name, or any exception while checking, gives false.
	 */
	boolean isGuest(String displayName)
	{
		if ( displayName==null) return false;
		
		try
		{
			int maximumUsers = _stiCallServiceProvider.getMaximumUsers();
			for ( int i = 0; i < maximumUsers; i++ ) {
				String guestName;
								
				 guestName = NLS.bind(Messages.guest_with_index, i+1);

				if ( displayName.equals(guestName)) 
						return true;
				
			}
		}catch(Exception e){
			
		}
		return false;
	}
	
}
