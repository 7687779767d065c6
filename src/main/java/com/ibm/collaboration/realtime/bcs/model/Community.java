package com.ibm.collaboration.realtime.bcs.model;

import java.util.HashSet;

import org.eclipse.swt.graphics.Image;

public class Community extends BCSObject{

	private String communityType;
	private String communityLeader;
	
	// Applications that you can't share with this community
	private HashSet<String> disabledApps;
	private int subscribeCount = 0;
	// Determines if this community keeps track of if this client is a publisher
	private boolean canPublish = true;
	// Determines if this community keeps track of how many subscribers there are
	private boolean canSubscribe = true;
	private boolean subscribed = false;

	/**
	 * Copy constructor
	 */
	public Community(Community other) {
		this(other.getDisplayName(),
			 other.getCommunityType(),
			 other.getDescription(),
			 other.getCommunityLeader(),
			 other.getIcon(),
			 other.isActive());
	}
	
	/**
	 * The display name doubles as the queue, so two communities with the same display name are
	 * equal.
	 */
	public Community(String displayName, String type, String description, String leader, Image icon, boolean active){
		
		// The display name is also used as the ictQueue since it
		// corresponds to the topic name
		super(displayName,
			  displayName,
			  description,
			  icon,
			  active);
		setCommunityLeader(leader);
		setCommunityType(type);
	}

	public String getCommunityLeader() {
		return communityLeader;
	}

	public void setCommunityLeader(String communityLeader) {
		this.communityLeader = communityLeader;
	}

	public String getCommunityType() {
		return communityType;
	}

	public void setCommunityType(String communityType) {
		this.communityType = communityType;
	}
	
	public void disableApplication(String application){
		// Created lazily; a null set means every application is enabled.
		if(disabledApps == null)
			disabledApps = new HashSet<String>(1);
		disabledApps.add(application);
	}

	public void enableApplication(String application){
		if(disabledApps != null)
			disabledApps.remove(application);
	}
	
	public boolean applicationEnabled(String application) {
		return disabledApps == null ? true : !disabledApps.contains(application);
	}
	
	public void setSubscribed(boolean isSubscribed){
		subscribed = isSubscribed;
	}
	
	public boolean isSubscribed() {
		return subscribed;
	}
	
	public void setCanPublish(boolean canPublish) {
		this.canPublish = canPublish;
	}

	public void setCanSubscribe(boolean canSubscribe) {
		this.canSubscribe = canSubscribe;
	}
	
	public boolean canPublish() {
		return canPublish;
	}

	public boolean canSubscribe() {
		return canSubscribe;
	}

	public int getSubscribeCount() {
		return subscribeCount;
	}
	
	public void setSubscribeCount(int count){
		subscribeCount = count;
	}
}
