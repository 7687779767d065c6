package com.ibm.collaboration.realtime.presence;

/**
 * Told of the members of a watched group: all of them at first, then those whose status changes.
 */
public interface PresenceServiceGroupListener {

	void groupSnapshotReceived(PresenceServicePresentityEvent[] persons);

	/**
	 * Only the members whose status changed, unlike the full snapshot that comes first.
	 */
	void groupMembersStatusChanged(PresenceServicePresentityEvent[] persons);
}
