/*
 * Group-level presence callbacks for a full member snapshot and a batch of status changes, on top
 * of the per-user callbacks from STPresenceServiceListener.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.presence.PresenceServiceGroupListener;
import com.lotus.sametime.awareness.STWatchedUser;

public interface STPersonGroupServiceListener extends
		PresenceServiceGroupListener, STPresenceServiceListener {
	public abstract void groupSnapshotReceived(STWatchedUser[] users);

	public abstract void groupUsersStatusChanged(STWatchedUser[] users);
}
