/*
 * A call event about a participant: its community id, display name and Properties, plus initiator
 * and moderator flags, each with a getter and setter.
 */
package com.ibm.collaboration.realtime.telephony.event;

import java.util.Properties;

public interface ParticipantAddedEvent extends CallEvent {
	String getCommunityId();
	void setCommunityId(String communityId);
	String getDisplayName();
	void setDisplayName(String displayName);
	Properties getProperties();
	void setProperties(Properties properties);
	boolean isInitiator();
	void setIsInitiator(boolean initiator);
	boolean isModerator();
	void setIsModerator(boolean moderator);
}
