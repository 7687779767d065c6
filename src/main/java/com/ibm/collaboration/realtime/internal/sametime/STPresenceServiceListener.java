/*
 * Declares presence callbacks in Sametime awareness types. One takes a watched user and two take a
 * location. The five capability, preference-set and attribute callbacks identify the user by
 * presentity key plus a device presentity id.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityListener;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.location.Location;

import java.util.Hashtable;

public abstract interface STPresenceServiceListener extends
		PresenceServicePresentityListener {
	public abstract void userStatusChanged(STWatchedUser user);

	public abstract void locationChanged(Location location);

	public abstract void locationRemoved(Location location);

	/**
	 * The preference set arrives as a string-to-string table together with its id.
	 */
	public abstract void contactsCapabilityChanged(String prefSetId,
			Hashtable<String, String> prefSetVal, PresentityKey key,
			String devicePresentityId);

	public abstract void userCapabilityChanged(String capabilityID, String capabilityVal,
			PresentityKey key, String devicePresentityId);

	public abstract void userCapabilityRemoved(String capabilityID, PresentityKey key,
			String devicePresentityId);

	public abstract void userAttributeChanged(int attributeId, String value, PresentityKey key,
			String devicePresentityId);

	public abstract void userAttributeRemoved(int attributeId, PresentityKey key,
			String devicePresentityId);
}
