package com.ibm.collaboration.realtime.bcs.model;

import org.eclipse.swt.graphics.Image;

public abstract class BCSObject {

	/**
	 * The descriptive name for this community
	 */
	String displayName;
	/**
	 * The queue name that this object will publish to
	 */
	String ictQueue;
	/**
	 * A description of what this community is intended for 
	 */
	String description;
	
	/**
	 * The icon shown in the corner of a bubble for this object
	 */
	Image icon;
	
	/**
	 * If true then whatever this object represents can be used
	 */
	boolean active;
	

	public BCSObject(String displayName, String ictQueue, String description, Image icon, boolean active){
		setDisplayName(displayName);
		setIctQueue(ictQueue);
		setDescription(description);
		setIcon(icon);
		setActive(active);
	}
	
	public boolean isActive() {
		return active;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public Image getIcon() {
		return icon;
	}

	public String getIctQueue() {
		return ictQueue;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public void setIctQueue(String ictQueue) {
		this.ictQueue = ictQueue;
	}

	@Override
	/**
	 * Use the presence queue for the hashcode that way it is a uniform object
	 */
	public int hashCode(){
		return ictQueue.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		// Any failure, such as null, a foreign type or a null queue, is treated as not equal.
		try{
			return ((BCSObject)obj).getIctQueue().equals(getIctQueue());
		}catch(Exception e){
			return false;
		}
	}
	
	
}
