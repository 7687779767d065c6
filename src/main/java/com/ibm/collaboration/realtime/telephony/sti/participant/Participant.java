package com.ibm.collaboration.realtime.telephony.sti.participant;

/**
 * Represents a conference participant
 */
public interface Participant {
	/**
	 * @return the address URI. The address URI can include the user's 
	 *  ONS number, unified number, or user id
	 */
	public abstract String getAddressUri();
	
	/**
	 * @return the user id of this user
	 */
	public abstract String getUserId();
	
	/**
	 * @return the index to specify the position of the participant in 
	 *  the conference, it is 0-based and -1 means non-selected.
	 */
	public abstract int getIndex();
	
	/**
	 * @return true if this user isn't visible on the network as a Sametime
	 *  user. In other words, this user is an external user
	 */
	public abstract boolean isExternalUser();
	
	/**
	 * @return whether this user is/should be the organizer of a conference call
	 */
	public abstract boolean isOriginator();
	
	/**
	 * @return whether the user is currently connected to this conference
	 */
	public abstract boolean isConnected();
	
	/**
	 * A dialed-in participant originates the request / dials in to the 
	 *  conference service
	 * @return whether this user is dialed into the conference call
	 */
	public abstract boolean isDialedIn();
	
	/**
	 * @return whether this user is muted
	 */
	public abstract boolean isMuted();
	
	/**
	 * @return whether this user is muted by a moderator
	 */
	public abstract boolean isMutedByModerator();
	
	/**
	 * @return whether this user is currently speaking on the audio channel
	 */
	public abstract boolean isSpeaking();
}
