/*
 * Routes each incoming STIEvent to a protected, type-specific handler by comparing the event's
 * type string against a fixed set of literals in one if-else chain, casting the event to the
 * matching subclass before the call. Every handler here has an empty body, so a subclass overrides
 * only the ones it needs. All other events, and any type string that matches no literal, pass
 * through without effect. onEvent rejects a null event or a null type with a NullPointerException
 * before any dispatch. The class keeps no fields, so each dispatch depends only on the event
 * passed in.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.event.AdaptersInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.AlertingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.BusyEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallFailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.CallUnmutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceCallDroppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceDeletedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceLockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencePropertiesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceServiceConfigEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStartedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceStoppedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferenceUnlockedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencesListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConnectedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DialtoneEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.DisplayInfoChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ExpansionConferenceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.FailedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.HeldEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.InitiatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.LoggerEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.MakeCallEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.MovedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListSetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewCommunicationEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.NewConnectionEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RingbackEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleSetChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RuleSetNamesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesClearedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesXmlChangedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.RulesXmlEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServerFoundEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.TerminatedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UpdateCallHistoryEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserInfoEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserJoinedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserLeftEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserMutedEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStartedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserStoppedSpeakingEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.UserUnmutedEvent;

/**
 * This is a convenient abstract class that implements methods specified by
 * STIServiceListener, with each method ready to be overridden by the
 * application. Events are dispatched by type to the matching handler;
 * unknown types are ignored.
 */
public abstract class STIServiceAdapter implements STIServiceListener {

    // Default implementation of STIServiceListener interface

    public void onEvent(STIEvent sti_event) {
        // The null check comes first because getType() below would otherwise fail on a null
        // reference without this message. The concatenated operand is known to be null here, so
        // the message always ends in "null".
        if (sti_event == null) {
            throw new NullPointerException("Invalid event object received: "
                    + sti_event);
        }
        // Only the type string selects the handler; the event's runtime class is never inspected.
        // Each branch's cast therefore relies on the sender pairing the string with the matching
        // subclass, and a mismatch throws ClassCastException from that cast.
        String event_type = sti_event.getType();
        // equals is invoked on event_type in every branch below, so a null type has to be stopped
        // here; otherwise the first comparison would throw a bare NullPointerException with no
        // message.
        if (event_type == null) {
            throw new NullPointerException("Invalid event type received: "
                    + event_type);
        }
        // Matching is exact and case-sensitive through String.equals, and the first equal literal
        // wins. For example, "busy" reaches handleBusyEvent, while "Busy" or " busy" matches no
        // branch and the event is dropped. Each literal appears only once in the chain, so branch
        // order decides how many comparisons run but never which handler runs.
        if (event_type.equals(
                "serviceEvent")) {
            // This literal keeps the "Event" suffix, so the sender must send "serviceEvent" rather
            // than "service".
            handleServiceEvent((ServiceEvent)sti_event);
        } else if (event_type.equals(
                "serviceError")) {
            handleServiceErrorEvent((ServiceErrorEvent)sti_event);
        } else if (event_type.equals(
                "serverFound")) {
            handleServerFoundEvent((ServerFoundEvent)sti_event);
        } else if (event_type.equals(
                "alerting")) {
            handleAlertingEvent((AlertingEvent)sti_event);
        } else if (event_type.equals("busy")) {
            handleBusyEvent((BusyEvent)sti_event);
        } else if (event_type.equals(
                "connected")) {
            handleConnectedEvent((ConnectedEvent)sti_event);
        } else if (event_type.equals(
                "callInfo")) {
            handleCallInfoEvent((CallInfoEvent)sti_event);
        } else if (event_type.equals("failed")) {
            // Plain "failed" and "callFailed" are separate literals with separate handlers; exact
            // matching keeps one from ever reaching the other.
            handleFailedEvent((FailedEvent)sti_event);
        } else if (event_type.equals("held")) {
            handleHeldEvent((HeldEvent)sti_event);
        } else if (event_type.equals(
                "terminated")) {
            handleTerminatedEvent((TerminatedEvent)sti_event);
        } else if (event_type.equals(
                "dialtone")) {
            handleDialtoneEvent((DialtoneEvent)sti_event);
        } else if (event_type.equals(
                "ringback")) {
            handleRingbackEvent((RingbackEvent)sti_event);
        } else if (event_type.equals(
                "initiated")) {
            handleInitiatedEvent((InitiatedEvent)sti_event);
        } else if (event_type.equals(
                "newCommunication")) {
            handleNewCommunicationEvent((NewCommunicationEvent)sti_event);
        } else if (event_type.equals(
                "newConnection")) {
            handleNewConnectionEvent((NewConnectionEvent)sti_event);
        } else if (event_type.equals(
                         "moved")) {
            handleMovedEvent((MovedEvent)sti_event);
        } else if (event_type.equals(
                         "callStarted")) {
            handleCallStartedEvent((CallStartedEvent)sti_event);
        } else if (event_type.equals(
                         "callFailed")) {
            // "callFailed" goes to handleCallFailedEvent, not to handleFailedEvent, even though
            // both describe a failure.
            handleCallFailedEvent((CallFailedEvent)sti_event);
        } else if (event_type.equals(
                "deviceList")) {
            handleDeviceListEvent((DeviceListEvent)sti_event);
        } else if (event_type.equals(
                "deviceListSet")) {
            handleDeviceListSetEvent((DeviceListSetEvent)sti_event);
        } else if (event_type.equals(
                "namedDeviceLists")) {
            handleNamedDeviceListsEvent((NamedDeviceListsEvent)sti_event);
        } else if (event_type.equals(
                "namedDeviceListSet")) {
            handleNamedDeviceListSetEvent((NamedDeviceListSetEvent)sti_event);
        } else if (event_type.equals(
                "preferredTarget")) {
            handlePreferredTargetEvent((PreferredTargetEvent)sti_event);
        } else if (event_type.equals(
                "rulesEvent")) {
            // "rulesEvent" and "ruleEvent" differ by one letter, and both literals include the
            // "Event" suffix; each reaches its own handler.
            handleRulesEvent((RulesEvent)sti_event);
        } else if (event_type.equals(
                "ruleEvent")) {
            handleRuleEvent((RuleEvent)sti_event);
        } else if (event_type.equals(
                "rulesetChanged")) {
            // The literal is spelled "rulesetChanged" with a lowercase s, so a type of
            // "ruleSetChanged" matches nothing and is ignored.
            handleRuleSetChangedEvent((RuleSetChangedEvent)sti_event);
        } else if (event_type.equals(
                "ruleSetNames")) {
            // Unlike the branch above, this literal capitalises the S in "ruleSetNames", so the
            // two rule-set types use different casing.
            handleRuleSetNamesEvent((RuleSetNamesEvent)sti_event);
        } else if (event_type.equals(
                "userInfo")) {
            handleUserInfoEvent((UserInfoEvent)sti_event);
        } else if (event_type.equals(
                "adaptersInfo")) {
            handleAdaptersInfoEvent((AdaptersInfoEvent)sti_event);
        } else if (event_type.equals(
                "serviceInfo")) {
            handleServiceInfoEvent((ServiceInfoEvent)sti_event);
        } else if (event_type.equals(
                "conferenceStarted")) {
            handleConferenceStartedEvent((ConferenceStartedEvent)sti_event);
        } else if (event_type.equals(
                "conferenceCallDropped")) {
            // The literal is "conferenceCallDropped", which differs from the conference-level
            // types such as "conferenceStopped" below.
            handleConferenceCallDroppedEvent(
                (ConferenceCallDroppedEvent)sti_event);
        } else if (event_type.equals(
                "conferenceLocked")) {
            handleConferenceLockedEvent((ConferenceLockedEvent)sti_event);
        } else if (event_type.equals(
                "conferenceUnlocked")) {
            handleConferenceUnlockedEvent((ConferenceUnlockedEvent)sti_event);
        } else if (event_type.equals(
                "conferenceProperties")) {
            handleConferencePropertiesEvent((ConferencePropertiesEvent)sti_event);
        } else if (event_type.equals(
                "conferenceJoined")) {
            handleConferenceJoinedEvent((ConferenceJoinedEvent)sti_event);
        } else if (event_type.equals(
                "conferenceStopped")) {
            handleConferenceStoppedEvent((ConferenceStoppedEvent)sti_event);
        } else if (event_type.equals(
                "conferenceDeleted")) {
            handleConferenceDeletedEvent((ConferenceDeletedEvent)sti_event);
        } else if (event_type.equals(
                "callMuted")) {
            handleCallMutedEvent((CallMutedEvent)sti_event);
        } else if (event_type.equals(
                "callUnmuted")) {
            handleCallUnmutedEvent((CallUnmutedEvent)sti_event);
        } else if (event_type.equals(
                "userJoined")) {
            handleUserJoinedEvent((UserJoinedEvent)sti_event);
        } else if (event_type.equals(
                "userLeft")) {
            handleUserLeftEvent((UserLeftEvent)sti_event);
        } else if (event_type.equals(
                "userMuted")) {
            handleUserMutedEvent((UserMutedEvent)sti_event);
        } else if (event_type.equals(
                "userUnmuted")) {
            handleUserUnmutedEvent((UserUnmutedEvent)sti_event);
        } else if (event_type.equals(
                "userStartedSpeaking")) {
            handleUserStartedSpeakingEvent(
                (UserStartedSpeakingEvent)sti_event);
        } else if (event_type.equals(
                "userStoppedSpeaking")) {
            handleUserStoppedSpeakingEvent(
                (UserStoppedSpeakingEvent)sti_event);
        } else if (event_type.equals(
                "updateCallHistory")) {
            handleUpdateCallHistoryEvent((UpdateCallHistoryEvent)sti_event);
        } else if (event_type.equals(
                "conferenceServiceConfig")) {
            handleConferenceServiceConfigEvent((ConferenceServiceConfigEvent)sti_event);
        } else if (event_type.equals(
                "conferences")) {
            // The literal here is "conferences", while the handler and event class carry the
            // longer name ConferencesListEvent.
            handleConferencesListEvent((ConferencesListEvent)sti_event);
        }  else if (event_type.equals(
                "makeCall")) {
            handleMakeCallEvent((MakeCallEvent)sti_event);
        } else if (event_type.equals(
                "logger")) {
            handleLoggerEvent((LoggerEvent)sti_event);
        } else if (event_type.equals(
                "rulesClearedEvent")) {
            // This literal keeps the "Event" suffix, so the type must be "rulesClearedEvent"
            // exactly.
            handleRulesClearedEvent((RulesClearedEvent)sti_event);
        } else if (event_type.equals(
                "displayInfoChanged")) {
            handleDisplayInfoChangedEvent((DisplayInfoChangedEvent)sti_event);
        } else if (event_type.equals(
                "expansionConference")) {
            handleExpansionConferenceEvent((ExpansionConferenceEvent) sti_event);
        } else if (event_type.equals(
                "rulesXmlChanged")) {
            // The handler names for this branch and the next omit the "Event" suffix that the
            // other handlers carry; overriding code must use these exact names.
            handleRulesXmlChanged(
                    (RulesXmlChangedEvent) sti_event);
        } else if (event_type.equals(
                "rulesXml")) {
            // The chain has no final else, so any type not listed falls through and onEvent
            // returns without calling any handler or raising an error.
            handleRulesXml(
                    (RulesXmlEvent) sti_event);
        }
    }

    // Default handler methods to be overridden by the application

    protected void handleRuleSetChangedEvent(RuleSetChangedEvent e) {}

    /**
     * Each default handler has an empty body, so an override does not need to call super, and an
     * event whose handler is not overridden has no effect. Reached only for the type "logger".
     */
    protected void handleLoggerEvent(LoggerEvent e) {}

    /**
     * Reached only when the type string is exactly "conferences".
     */
    protected void handleConferencesListEvent(ConferencesListEvent e) {}

    /**
     * Reached for the type "conferenceServiceConfig".
     */
    protected void handleConferenceServiceConfigEvent(ConferenceServiceConfigEvent e) {}

    /**
     * Reached for the type "updateCallHistory".
     */
    protected void handleUpdateCallHistoryEvent(UpdateCallHistoryEvent e) {}

    /**
     * Reached for "userStoppedSpeaking"; the start and stop events have separate handlers, so a
     * subclass that tracks speaking state must override both.
     */
    protected void handleUserStoppedSpeakingEvent(UserStoppedSpeakingEvent e) {}

    protected void handleUserStartedSpeakingEvent(UserStartedSpeakingEvent e) {}

    /**
     * Reached for "userUnmuted"; it pairs with handleUserMutedEvent, and each handler sees only
     * its own type.
     */
    protected void handleUserUnmutedEvent(UserUnmutedEvent e) {}

    protected void handleUserMutedEvent(UserMutedEvent e) {}

    /**
     * Reached for "userLeft"; the matching arrival type "userJoined" goes to
     * handleUserJoinedEvent.
     */
    protected void handleUserLeftEvent(UserLeftEvent e) {}

    protected void handleUserJoinedEvent(UserJoinedEvent e) {}

    /**
     * Reached for "callUnmuted", which is distinct from the per-user "userUnmuted" type.
     */
    protected void handleCallUnmutedEvent(CallUnmutedEvent e) {}

    protected void handleCallMutedEvent(CallMutedEvent e) {}

    /**
     * Reached for "conferenceDeleted", a separate type from "conferenceStopped".
     */
    protected void handleConferenceDeletedEvent(ConferenceDeletedEvent e) {}

    protected void handleConferenceStoppedEvent(ConferenceStoppedEvent e) {}

    protected void handleConferencePropertiesEvent(ConferencePropertiesEvent e) {}

    protected void handleConferenceJoinedEvent(ConferenceJoinedEvent e) {}

    /**
     * Reached for "conferenceUnlocked"; locking and unlocking arrive as two separate types.
     */
    protected void handleConferenceUnlockedEvent(ConferenceUnlockedEvent e) {}

    protected void handleConferenceLockedEvent(ConferenceLockedEvent e) {}

    protected void handleConferenceCallDroppedEvent(ConferenceCallDroppedEvent e) {}

    protected void handleConferenceStartedEvent(ConferenceStartedEvent e) {}

    /**
     * Reached for "serviceInfo", which is distinct from "serviceEvent" and "serviceError".
     */
    protected void handleServiceInfoEvent(ServiceInfoEvent e) {}

    protected void handleAdaptersInfoEvent(AdaptersInfoEvent e) {}

    protected void handleUserInfoEvent(UserInfoEvent e) {}

    /**
     * Reached for "ruleSetNames".
     */
    protected void handleRuleSetNamesEvent(RuleSetNamesEvent e) {}

    protected void handleRuleEvent(RuleEvent e) {}

    protected void handleRulesEvent(RulesEvent e) {}

    protected void handlePreferredTargetEvent(PreferredTargetEvent e) {}

    /**
     * Reached for "namedDeviceListSet"; "namedDeviceLists" goes to the handler below.
     */
    protected void handleNamedDeviceListSetEvent(NamedDeviceListSetEvent e) {}

    protected void handleNamedDeviceListsEvent(NamedDeviceListsEvent e) {}

    protected void handleDeviceListSetEvent(DeviceListSetEvent e) {}

    /**
     * Reached for "deviceList"; the longer "deviceListSet" is a separate literal with its own
     * handler.
     */
    protected void handleDeviceListEvent(DeviceListEvent e) {}

    protected void handleCallStartedEvent(CallStartedEvent e) {}

    protected void handleCallFailedEvent(CallFailedEvent e) {}

    /**
     * Reached for "moved".
     */
    protected void handleMovedEvent(MovedEvent e) {}

    protected void handleNewConnectionEvent(NewConnectionEvent e) {}

    protected void handleNewCommunicationEvent(NewCommunicationEvent e) {}

    /**
     * Reached for "initiated".
     */
    protected void handleInitiatedEvent(InitiatedEvent e) {}

    protected void handleRingbackEvent(RingbackEvent e) {}

    protected void handleDialtoneEvent(DialtoneEvent e) {}

    /**
     * Reached for "terminated".
     */
    protected void handleTerminatedEvent(TerminatedEvent e) {}

    protected void handleHeldEvent(HeldEvent e) {}

    /**
     * Reached for the plain type "failed" only.
     */
    protected void handleFailedEvent(FailedEvent e) {}

    protected void handleCallInfoEvent(CallInfoEvent e) {}

    protected void handleConnectedEvent(ConnectedEvent e) {}

    protected void handleBusyEvent(BusyEvent e) {}

    /**
     * Reached for "serverFound".
     */
    protected void handleServerFoundEvent(ServerFoundEvent e) {}

    protected void handleAlertingEvent(AlertingEvent e) {}

    protected void handleServiceErrorEvent(ServiceErrorEvent e) {}

    /**
     * Reached for the literal "serviceEvent", including its suffix.
     */
    protected void handleServiceEvent(ServiceEvent e) {}

    /**
     * Reached for "makeCall".
     */
    protected void handleMakeCallEvent(MakeCallEvent e) {}

    protected void handleRulesClearedEvent(RulesClearedEvent e) {}

    /**
     * Reached for "displayInfoChanged".
     */
    protected void handleDisplayInfoChangedEvent(DisplayInfoChangedEvent e) {}

    /**
     * Reached for "expansionConference".
     */
    protected void handleExpansionConferenceEvent(ExpansionConferenceEvent e) {}
    
    /**
     * Reached for "rulesXmlChanged"; a subclass overrides this exact name, which has no "Event"
     * suffix.
     */
    protected void handleRulesXmlChanged(RulesXmlChangedEvent e) {}
    
    /**
     * Reached for "rulesXml", the last type the chain checks before falling through.
     */
    protected void handleRulesXml(RulesXmlEvent e) {}
}
