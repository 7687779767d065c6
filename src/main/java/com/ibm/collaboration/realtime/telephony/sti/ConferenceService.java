/*
 * Declares a pluggable conference backend that is set up and shut down through Initializable,
 * bound to an STI service and a service id, and driven by asynchronous operations. Every
 * management operation except one startConference overload takes the caller's UserSession and a
 * ConferenceCallbackListener and returns nothing, so results come back through the callback;
 * conference and participant changes reach listeners added with addConferenceEventListener.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.util.Properties;

/**
 * A service to manage and control conferences.
 */
public interface ConferenceService extends Initializable {	
	void setStiService(STIServiceInternal sti);
	void setServiceId(String stiServiceId);
	String getServiceId();
	Properties getServiceConfig(UserSession sess);
	void addConferenceEventListener(ConferenceEventListener cel);
	void removeConferenceEventListener(ConferenceEventListener cel);

	// conference management functions
	void createConference(UserSession sess, ConferenceData data, ConferenceCallbackListener cbl);
	/**
	 * Builds a conference from an existing call, taking the original CallData, an update action
	 * string and the id of the conference it expands from.
	 */
	void createExpansionConference(UserSession sess, CallData origCallData, ConferenceData data, String updateAction, 
			                       String expansionFromConfId, ConferenceCallbackListener cbl);
	/**
	 * Unlike the other overload, takes no session or callback, naming the conference by id with a
	 * target number and an array of participants.
	 */
	void startConference(STIServiceInternal sti, String confId, String toTn, String[] participants);
	void startConference(UserSession sess, ConferenceData data, ConferenceCallbackListener cbl);
	void stopConference(UserSession sess, String confId, ConferenceCallbackListener cbl);
	void deleteConference(UserSession sess, String confId, ConferenceCallbackListener cbl);
	void lockConference(UserSession sess, String confId, ConferenceCallbackListener cbl);
	void unlockConference(UserSession sess, String confId, ConferenceCallbackListener cbl);
	void muteConference(UserSession sess, String confId, ConferenceCallbackListener cbl);
	void unmuteConference(UserSession sess, String confId, ConferenceCallbackListener cbl);
	void dialUser(UserSession sess, ConferenceUserData data, ConferenceCallbackListener cbl);
	void hangupUser(UserSession sess, String confId, Participant user, ConferenceCallbackListener cbl);
	void muteUser(UserSession sess, String confId, Participant user, ConferenceCallbackListener cbl);
	void unmuteUser(UserSession sess, String confId, Participant user, ConferenceCallbackListener cbl);
	void getConferences(UserSession sess, ConferenceCallbackListener cbl);
	void getConferencesForUser(UserSession sess, String user, ConferenceCallbackListener cbl);

}
