/*
 * Fills the event factory in init by passing stub event classes to addClass, inherited from
 * AbstractEventFactory. They come in groups: call events, service events, device, rule and user
 * information events, conferencing events, conference-management events and a logger event. The
 * properties argument is not read, and term has nothing to release.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.AbstractEventFactory;

import java.util.Properties;

public class STIEventFactoryImpl extends AbstractEventFactory {

	public void init(Properties properties) {
		// Each line passes one stub class to the base factory; a stub that is left out of this
		// list is never handed to it.
		addClass(ServerFoundEventStub.class);
		
		addClass(AlertingEventStub.class);
		addClass(BusyEventStub.class);
		addClass(ConnectedEventStub.class);
		addClass(CallInfoEventStub.class);
		addClass(FailedEventStub.class);
		addClass(HeldEventStub.class);
		addClass(TerminatedEventStub.class);
		addClass(DialtoneEventStub.class);
		addClass(RingbackEventStub.class);
		addClass(InitiatedEventStub.class);
		addClass(NewCommunicationEventStub.class);
		addClass(NewConnectionEventStub.class);
		addClass(MovedEventStub.class);
		addClass(DisplayInfoChangedEventStub.class);
		
		// Service availability and error events, plus notices that a call started or failed.
		addClass(ServiceEventStub.class);
		addClass(ServiceErrorEventStub.class);
		addClass(CallStartedEventStub.class);
		addClass(CallFailedEventStub.class);
		
		// Device lists, preferred target, rules and rule sets, user, adapter and service
		// information.
		addClass(DeviceInfoEventStub.class);
		addClass(DeviceListEventStub.class);
		addClass(DeviceListSetEventStub.class);
		addClass(NamedDeviceListsEventStub.class);
		addClass(NamedDeviceListSetEventStub.class);
		addClass(PreferredTargetEventStub.class);
		addClass(RulesEventStub.class);
		addClass(RuleEventStub.class);
		addClass(RuleSetChangedEventStub.class);
		addClass(RulesXmlChangedEventStub.class);
		addClass(RulesXmlEventStub.class);
		addClass(RuleSetNamesEventStub.class);
		addClass(UserInfoEventStub.class);
		addClass(AdaptersInfoEventStub.class);
		addClass(ServiceInfoEventStub.class);
		addClass(RulesClearedEventStub.class);

		/* conferencing events */
		addClass(ConferenceStartedEventStub.class);
		addClass(ConferenceCallDroppedEventStub.class);
		addClass(ConferenceLockedEventStub.class);
		addClass(ConferenceUnlockedEventStub.class);
		addClass(ConferencePropertiesEventStub.class);
		addClass(ConferenceJoinedEventStub.class);
		addClass(ConferenceStoppedEventStub.class);
		addClass(ConferenceDeletedEventStub.class);		
		addClass(CallMutedEventStub.class);
		addClass(CallUnmutedEventStub.class);
		addClass(UserJoinedEventStub.class);
		addClass(UserLeftEventStub.class);
		addClass(UserMutedEventStub.class);
		addClass(UserUnmutedEventStub.class);
		addClass(UserStartedSpeakingEventStub.class);
		addClass(UserStoppedSpeakingEventStub.class);
		addClass(UpdateCallHistoryEventStub.class);
		addClass(ConferenceServiceConfigEventStub.class);
		
		/* conference management events */
		addClass(ConferencesListEventStub.class);
		addClass(ExpansionConferenceEventStub.class);
		addClass(CallHistoryCountPerUserEventStub.class);
		
		/* Dynamic debug messages */
		addClass(LoggerEventStub.class);
		
	}

	/**
	 * init keeps no resources of its own, so nothing has to be undone here.
	 */
	public void term() {
		// nothing to do.
	}

}
