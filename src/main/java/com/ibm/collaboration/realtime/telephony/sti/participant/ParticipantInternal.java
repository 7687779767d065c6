/*
 * Extends the read-only Participant view with setters, a user-session accessor and STISerializable
 * streaming. Code holding this type can therefore both change a participant's state and write or
 * read it; ParticipantImpl implements it.
 */
package com.ibm.collaboration.realtime.telephony.sti.participant;

import com.ibm.collaboration.realtime.telephony.sti.UserSession;
import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

public interface ParticipantInternal extends STISerializable, Participant {
	public void setAddressUri(String addressUri);
	
	public void setUserId(String userId);
	
	public void setIndex(int index);
	
	public void setExternalUser(boolean externalUser);
	
	public void setOriginator(boolean originator);
	
	public void setConnected(boolean connected);
	
	public void setDialedIn(boolean dialedIn);
	
	public void setMuted(boolean muted);

	public void setMutedByModerator(boolean mutedByModerator);

	public void setSpeaking(boolean speaking);

	public void setUserSession(UserSession userSession);
	
	public UserSession getUserSession();
}
