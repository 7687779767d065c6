/*
 * Declares the telephony operations a client can request: device lists and call targets, rules and
 * rule sets, call control, conference control, user lookup and debugging, along with an
 * availability check and listener registration. Seven methods return an Integer, and all others
 * return void. Through its super-interfaces it also carries Initializable and STIServiceConstants.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

import java.util.Properties;

public interface STIService extends Initializable, STIServiceConstants {
	public boolean isServiceAvailable();
	
	public void addServiceListener(STIServiceListener listener);

	public void removeServiceListener(STIServiceListener listener);	
	
	public void getDeviceList();
	
	public void getDeviceInfo();

	/**
	 * Takes the full device array and, unlike the getters around it, returns an Integer.
	 */
	public Integer setDeviceList(Device[] devices);
	
	public void setDefaultTarget(String session, String target);
	
	public void setPreferredTarget(String session, String target);
	
	public void getPreferredTarget();
	
	public void getNamedDeviceLists();
	
	public Integer setNamedDeviceList(NamedDeviceList deviceList);
	
	public void setRule(Rule rule);
	
	/**
	 * This overload takes no rule set name and returns void; the next one adds a rule set name and
	 * returns an Integer.
	 */
	public void setRules(String[] xmlRules);
	
	public Integer setRules(String ruleSetName, String[] xmlRules);
	
	public Integer setRulesXml(String xmlFragment);
	
	public void getRulesXml();
	
	/**
	 * getRules and activateRules each have a no-argument form and one taking a ruleSetInfo string.
	 */
	public void getRules();
	
	public void getRules(String ruleSetInfo);
	
	public void activateRules();
	
	public void activateRules(String ruleSetInfo);
	
	public void deactivateRules();
	
	public void getRuleSetNames();
	
	public void clearRules();

	/**
	 * Call control starts here; calls are addressed by callId strings, and two-call operations
	 * take a pair of ids.
	 */
	public void resetComm();

	public void dropAllCalls();

	public void getCalls();

	/**
	 * The one-argument form gives only a destination; the second also passes a type string.
	 */
	public Integer startCall(String destination);
	
	public Integer startCall(String destination, String type);
	
	public void dropCall(String callId);
	
	public void holdCall(String callId);
	
	public void retrieveCall(String callId);
	
	public void alternateCall(String callIdA, String CallIdB);
	
	public void transferCall(String callIdA, String callIdB);
	
	public void transferONS(String callId, String receiverId);
	
	public void transferConsultation(String callId, String receiverId);
	
	public void pbxConference(String conferenceId, Participant receiver);
	
	public void mergeCalls(String callIdA, String CallIdB);

	public void deflect(String callId, String destination);
	
	public void deflectONS(String callId, String receiverId);
		
	public void answerCall(String callId);
	
	public void deleteCallHistory();
	
	/**
	 * Conference operations address an existing conference by conferenceId, while createConference
	 * and startConferenceCall take Participant objects instead.
	 */
	public void setConferencingProperties(String conferenceId, Properties properties);

	public Integer startConferenceCall(Participant organizer, Participant[] initialParticipants);
	
	public void dropConferenceCall(String conferenceId);
	
	public void lockConference(String conferenceId);
	
	public void muteConferenceCall(String conferenceId);
	
	public void unmuteConferenceCall(String conferenceId);
	
	public void dialConferenceUsers(String conferenceId, Participant[] dialUsers);
	
	public void hangupConferenceUsers(String conferenceId, Participant[] hangupUsers);
	
	public void muteConferenceUsers(String conferenceId, Participant[] muteUsers);
	
	public void unlockConference(String conferenceId);
	
	public void unmuteConferenceUsers(String conferenceId, Participant[] unmuteUsers);
	
	public void createConference(Participant organizer);
	
	public void destroyConference(String conferenceId);
	
	/**
	 * Debugging, session logging, user lookup and conference-list methods follow, each taking at
	 * most one argument.
	 */
	public void setClientDebugging(boolean state);
	
	public void logUserSession();
	
	public void findUserByUnifiedNumber(String unifiedNumberInfo);
	
	public void findUserBySametimeId(String sametimeIdInfo);
	
	public void clearJoinConference();
	
	public void getConferences();
}
