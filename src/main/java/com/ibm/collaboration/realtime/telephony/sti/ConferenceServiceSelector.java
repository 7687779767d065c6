package com.ibm.collaboration.realtime.telephony.sti;

/**
 * Chooses the conference service to use for a conference.
 */
public interface ConferenceServiceSelector {
	/**
	 * Picks one of the given services for this session and conference data.
	 */
	ConferenceService getConferenceService(ConferenceService[] services, UserSession sess, ConferenceData data);
}
