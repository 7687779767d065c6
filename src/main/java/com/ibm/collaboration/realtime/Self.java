package com.ibm.collaboration.realtime;

/**
 * The user of a session: key, display name, status, location and the capabilities the user publishes.
 */
public interface Self {

	/**
	 * @return the user's key, or null before sign-in
	 */
	PresentityKey getKey();

	String getContactId();

	String getDisplayName();

	String getStatus();

	String getStatusDescription();

	/**
	 * Ask the server to change the user's status; listeners are told once it has.
	 */
	void changeStatus(String status, String statusDescription);

	Location getLocation();

	/**
	 * Listeners learn of a new location through SelfListener.myLocationChanged.
	 */
	void setLocation(Location location);

	void removeLocation();

	CapabilitiesList getCapabilities();

	void setCapabilities(CapabilitiesList capabilities);

	/**
	 * Listeners hear of changes to this user's own status and location only.
	 */
	void addSelfListener(SelfListener listener);

	void removeSelfListener(SelfListener listener);

	void release();
}
