/*
 * Implements STIService without a telephony backend. A handful of conference and query requests
 * build a stub event, fill it from their arguments and hand it at once, on the caller's thread, to
 * the one listener stored by addServiceListener. The other methods do nothing, and every
 * Integer-returning method except startConferenceCall answers null. addServiceListener must run
 * before any event-raising method, because dispatchEvent reads the listener field with no null
 * check. Two counters give each started conference a fresh id and request id.
 */
package com.ibm.collaboration.realtime.telephony.sti.mock;

import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.STIServiceListener;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.DeviceInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceListImpl;
import com.ibm.collaboration.realtime.telephony.sti.event.DeviceListEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.NamedDeviceListsEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceCallDroppedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceLockedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceStartedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ConferenceUnlockedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.DeviceListEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.NamedDeviceListsEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.PreferredTargetEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ServiceEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.UserJoinedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.UserLeftEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.UserMutedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.UserUnmutedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

import java.util.Properties;

public class MockSTIServiceRemote implements STIService {

	/**
	 * The single listener that receives every event; each addServiceListener call replaces it, and
	 * removeServiceListener leaves it in place.
	 */
	private STIServiceListener _listener;
	/**
	 * Source of conference ids; it is incremented before use, so the first id handed out is "1".
	 */
	int _callIdCounter = 0;
	/**
	 * Source of request ids, moved in step with _callIdCounter so the two values always stay
	 * equal.
	 */
	int _requestIdCounter = 0;
	public MockSTIServiceRemote() {
	}

	public void activateRules() {

	}

	/**
	 * Stores the listener and at once sends it a service event, so a newly added listener is told
	 * about the service without any further call.
	 */
	public void addServiceListener(STIServiceListener listener) {
		_listener = listener;
		ServiceEventStub  serviceEvent = new ServiceEventStub();
		_listener.onEvent(serviceEvent);

	}

	public void alternateCall(String heldCall, String activeCall) {

	}

	public void deactivateRules() {

	}

	public void deflect(String callId, String deflectTo) {

	}

	public void deflectONS(String callId, String deflectTo) {

	}

	/**
	 * Reports only the first participant as joined, so participants must hold at least one
	 * element; any further entries produce no event.
	 */
	public void dialConferenceUsers(String confId, Participant[] participants) {
		UserJoinedEventStub e = new UserJoinedEventStub();
		e.setConferenceId(confId);
		e.setUserId(participants[0].getAddressUri());
		dispatchEvent(e);
	}

	public void dropCall(String addressUri) {

	}

	public void answerCall(String addressUri) {

	}

	public void getRuleSetNames() {

	}

	public void clearRules() {

	}

	public void dropConferenceCall(String addressUri) {
		ConferenceCallDroppedEventStub e = new ConferenceCallDroppedEventStub();
		e.setAddressUri( addressUri);
		dispatchEvent(e);
	}

	public void getDeviceInfo() {

	}

	/**
	 * Answers with an event carrying an empty device array rather than null, so listeners see zero
	 * devices.
	 */
	public void getDeviceList() {
		DeviceInternal[] devices = new DeviceInternal[0]; 
		DeviceListEventInternal e = new DeviceListEventStub();
		e.setDevices(devices);
		dispatchEvent(e);
	}

	/**
	 * Like getDeviceList, answers with an empty array of named lists rather than null.
	 */
	public void getNamedDeviceLists() {
		NamedDeviceListImpl[] list = new NamedDeviceListImpl[0];
		NamedDeviceListsEventInternal e = new NamedDeviceListsEventStub();
		e.setDeviceLists(list);
		dispatchEvent(e);
	}

	public void getPreferredTarget() {
		dispatchEvent(new PreferredTargetEventStub());
	}

	public void getRules() {

	}

	/**
	 * Mirrors dialConferenceUsers: a single user-left event, for participants[0] only.
	 */
	public void hangupConferenceUsers(String confId, Participant[] participants) {
		UserLeftEventStub e = new UserLeftEventStub();
		e.setConferenceId(confId);
		e.setUserId(participants[0].getAddressUri());
		dispatchEvent(e);
	}

	public void holdCall(String addressUri) {

	}

	/**
	 * Always reports the service as available; no state affects the answer.
	 */
	public boolean isServiceAvailable() {
		return true;
	}

	public void lockConference(String confId) {
		ConferenceLockedEventStub e = new ConferenceLockedEventStub();
		e.setConferenceId(confId);
		dispatchEvent(e);
	}

	public void muteConferenceCall(String addressUri) {

	}

	/**
	 * Emits one muted event for the first participant only; the array must not be empty.
	 */
	public void muteConferenceUsers(String confId, Participant[] participants) {
		UserMutedEventStub e = new UserMutedEventStub();
		e.setConferenceId(confId);
		e.setUserId(participants[0].getAddressUri());
		dispatchEvent(e);

	}

	public void createConference(Participant startingParticipant) {

	}

	public void destroyConference(String confName) {

	}

	public void pbxConference(String pbxNumber, Participant startingParticipant) {

	}

	public void mergeCalls(String heldCall, String activeCall) {

	}

	public void removeServiceListener(STIServiceListener listener) {

	}

	public void retrieveCall(String addressUri) {

	}

	public void setDefaultTarget(String addressUri, String defaultTarget) {

	}

	/**
	 * Returns null in place of a request id, and no event follows.
	 */
	public Integer setDeviceList(Device[] deviceList) {
		return null;
	}

	public Integer setNamedDeviceList(NamedDeviceList deviceList) {
		return null;
	}

	public void setPreferredTarget(String addressUri, String preferredTarget) {

	}

	public void setRule(Rule rule) {

	}

	public void setRules(String[] ruleNames) {

	}

	public Integer startCall(String destination) {
		return null;
	}

	public Integer startCall(String destination, String line) {
		return null;
	}

	/**
	 * Bumps both counters, then announces the conference before returning, so the listener's event
	 * arrives before the caller sees the id. On the first call the event carries conference id
	 * "1", the starting participant's address URI and request id 1, and 1 is returned. The
	 * participants array is never read.
	 */
	public Integer startConferenceCall(Participant startingParticipant,
			Participant[] participants) {
		_callIdCounter++;
		_requestIdCounter++;
		ConferenceStartedEventStub conferenceStartedEventStub = new ConferenceStartedEventStub();
		conferenceStartedEventStub.setConferenceId( "" + _callIdCounter);
		conferenceStartedEventStub.setUserId( startingParticipant.getAddressUri());
		conferenceStartedEventStub.setRequestId(new Integer(_requestIdCounter));
		dispatchEvent(conferenceStartedEventStub);
		return new Integer(_requestIdCounter);
	}

	public void transferCall(String heldCallAddressUri, String activeCallAddressUri) {

	}

	public void transferONS(String heldCallAddressUri, String activeCallAddressUri) {

	}

	public void transferConsultation(String heldCallAddressUri, String activeCallAddressUri) {

	}

	/**
	 * The name passed in is sent as the conference id of the unlocked event.
	 */
	public void unlockConference(String confName) {
		ConferenceUnlockedEventStub e = new ConferenceUnlockedEventStub();
		e.setConferenceId( confName);
		dispatchEvent( e);
	}

	public void unmuteConferenceCall(String addressUri) {
		
	}

	public void unmuteConferenceUsers(String confId, Participant[] participants) {
		UserUnmutedEventStub e = new UserUnmutedEventStub();
		e.setConferenceId(confId);
		e.setUserId(participants[0].getAddressUri());
		dispatchEvent(e);
	}

	public void setClientDebugging(boolean enable) {
		
	}

	public void logUserSession() {
		
	}
	
	public void init(Properties initProperties) {
		
	}

	public void term(){
		
	}


	/**
	 * Delivers synchronously on the caller's thread; throws NullPointerException if no listener
	 * has been added yet.
	 */
	private void dispatchEvent( STIEvent event){
		_listener.onEvent(event);
	}

	public void resetComm() {
	}

	public void dropAllCalls() {
	}

	public void getCalls() {
	}

	public void deleteCallHistory() {
	}

	public void activateRules(String ruleSetName) {
	}

	public void getRules(String ruleSetName) {
	}

	public Integer setRules(String ruleSetName, String[] ruleNames) {
		return null;
	}

	public Integer setRulesXml(String rulesXml) {
		return null;
	}

	public void getRulesXml() {
	}

	public void setConferencingProperties(String addressUri, Properties conferencingProperties) {
	}

	public void findUserByUnifiedNumber(String number) {
	}

	public void findUserBySametimeId(String sametimeId) {
	}

	public void clearJoinConference() {
		
	}

	public void getConferences() {
	}

}
