package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for one conference's settings, call-in numbers and expected participants. Every
 * setter stores the given reference as is.
 */
public class ConferenceData {
	private ConferenceService _conferenceService;
	private String _creator;
	private String _callOutAddress;
	private String _clientId;
	private String _password;
	private String _conferenceId;
	private String _conferenceAux;
	private String _conferenceToll;
	private String _conferenceFree;
	private String _conferencePIN;
	private Participant _moderator;
	/**
	 * Starts as the shared zero-length array, so a new instance reports no participants instead of
	 * null. setParticipants can still store null.
	 */
	private Participant[] _participants = NO_PARTICIPANTS;
	/**
	 * Starts as the shared EMPTY_LIST instance. Every object that never calls
	 * setConferenceProperties returns that same list.
	 */
	private List _conferenceProperties = EMPTY_LIST;
	
	static final Participant[] NO_PARTICIPANTS = new Participant[0];
	static final List EMPTY_LIST = new ArrayList();
	
	private boolean _isExpansionConference = false;
	
	/**
	 * A new conference counts as ad hoc until setAdhoc(false) is called.
	 */
	private boolean _adhoc = true;
	

	/**
	 * @return _adhoc
	 */
	public boolean isAdhoc() {
		return _adhoc;
	}

	/**
	 * @param adhoc the adhoc to set
	 */
	public void setAdhoc(boolean adhoc) {
		this._adhoc = adhoc;
	}

	/**
	 * @return the isExpansionConference
	 */
	public boolean isExpansionConference() {
		return _isExpansionConference;
	}

	/**
	 * @param isExpansionConference the isExpansionConference to set
	 */
	public void setExpansionConference(boolean isExpansionConference) {
		this._isExpansionConference = isExpansionConference;
	}

	/**
	 * @return the conferenceSvc
	 */
	public ConferenceService getConferenceService() {
		return _conferenceService;
	}
	
	public void setConferenceService(ConferenceService conferenceSvc) {
		this._conferenceService = conferenceSvc;
	}
	
	public String getCreator() {
		return _creator;
	}
	
	public void setCreator(String creator) {
		this._creator = creator;
	}
	
	public void setCallOutAddress(String outCallAddress) {
	    this._callOutAddress = outCallAddress;
	}
	
	public void setModerator(Participant moderator) {
		this._moderator = moderator;
	}
	
    public Participant getModerator() {
        return _moderator;
    }	
	
	public String getCallOutAddress() {
	    return _callOutAddress;
	}

	/**
	 * @return _clientId
	 */
	public String getClientId() {
		return this._clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId) {
		this._clientId = clientId;
	}
		
	/**
	 * @return _password
	 */
	public String getPassword() {
		return this._password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this._password = password;
	}
	
	/**
	 * @return _conferenceId
	 */
	public String getConferenceId() {
		return this._conferenceId;
	}

	/**
	 * @param confId the _conferenceId to set
	 */
	public void setConferenceId(String confId) {
		this._conferenceId = confId;
	}	

	
	/**
	 * @return the _conferenceAux
	 */
	public String getCallInNumberAux() {
		return _conferenceAux;
	}

	/**
	 * @return the _conferenceToll
	 */
	public String getCallInNumberToll() {
		return _conferenceToll;
	}

	/**
	 * @return the _conferenceFree
	 */
	public String getCallInNumberTollFree() {
		return _conferenceFree;
	}
	
	/**
	 * @param conferenceCallInNumberAux the auxiliary call-in number to set
	 */
	public void setCallInNumberAux(String conferenceCallInNumberAux) {
		this._conferenceAux = conferenceCallInNumberAux;
	}

	/**
	 * @param conferenceCallInNumberToll the toll call-in number to set
	 */
	public void setCallInNumberToll(String conferenceCallInNumberToll) {
		this._conferenceToll = conferenceCallInNumberToll;
	}
	
	/**
	 * @param conferenceCallInNumberFree the toll free call-in number to set
	 */
	public void setCallInNumberTollFree(String conferenceCallInNumberFree) {
		this._conferenceFree = conferenceCallInNumberFree;
	}
	
	/**
	 * @return the conferencePIN
	 */	
	public String getConferencePIN() {
		return _conferencePIN;
	}
	
	/**
	 * @param conferencePINNumber the conference PIN to set
	 */
	public void setConferencePIN(String conferencePINNumber) {
		this._conferencePIN = conferencePINNumber;
	}
	
	/**
	 * @param participants the participants to set
	 */
	public void setParticipants(Participant[] participants) {
		this._participants = participants;
	}
	
	/**
	 * @return the participants
	 */
	public Participant[] getParticipants() {
		return this._participants;
	}
	
	/**
	 * @param conferenceProperties the conferenceProperties to set
	 */
	public void setConferenceProperties(List conferenceProperties) {
		this._conferenceProperties = conferenceProperties;
	}

	/**
	 * @return the conferenceProperties 
	 */
	public List getConferenceProperties() {
		return _conferenceProperties;
	}
	
	/**
	 * Builds a one-line summary. Participants and properties are joined with commas, and a null
	 * array or list leaves its section empty.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ConferenceData [");
		sb.append("Creator:").append(_creator);
		sb.append(" Client Id:").append(_clientId);
		sb.append(" Adhoc:").append(_adhoc);
		sb.append(" Password:").append(_password);
		sb.append(" Conference Id:").append(_conferenceId);
		sb.append(" Aux. Dial-in:").append(_conferenceAux);
		sb.append(" Toll Dial-in:").append(_conferenceToll);
		sb.append(" Toll Free Dial-in:").append(_conferenceFree);
		sb.append(" Passcode:").append(_conferencePIN);		
		sb.append(" Expected Participants:");
		// This null check is needed because setParticipants accepts null.
		if (_participants != null){
			for(int i=0; i<_participants.length; i++){
				sb.append(_participants[i]);
				if(i+1 < _participants.length){
					sb.append(",");
				}
			}
		}
		sb.append(" Conference Properties:");
		if (_conferenceProperties != null){
			for(int i=0; i<_conferenceProperties.size(); i++){
				sb.append(_conferenceProperties.get(i));
				if(i+1 < _conferenceProperties.size()){
					sb.append(",");
				}
			}
		}		
		sb.append("]");
		return sb.toString();
	}
}
