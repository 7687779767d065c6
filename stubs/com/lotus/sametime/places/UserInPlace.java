/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A user in a place, as one session sees the user. */
public class UserInPlace extends STUserInstance implements PlaceMember {

	/** the session's place this user is seen in */
	final Place place;

	final List<UserInPlaceListener> listeners = new CopyOnWriteArrayList<UserInPlaceListener>();

	UserInPlace(Place place, STUserInstance user) {
		super(user.getLoginId(), user.getClientType(), user.getId(), user.getDisplayName(), user.getDescription(),
				user.getAddress(), user.getServer());
		this.place = place;
	}

	public void addUserInPlaceListener(UserInPlaceListener listener) {
		listeners.add(listener);
	}

	public void removeUserInPlaceListener(UserInPlaceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Send data to this user only.
	 */
	public void sendData(int dataType, byte[] data) {
		place.sendTo(getLoginId().getId(), null, dataType, data);
	}

	void fireAttribute(final STExtendedAttribute attribute, final int key) {
		final PlaceMemberEvent e = new PlaceMemberEvent(this, this, attribute, key);
		place.getSession().dispatch(() -> {
			for (UserInPlaceListener l : listeners) {
				if (attribute != null) {
					l.attributeChanged(e);
				} else {
					l.attributeRemoved(e);
				}
			}
		});
	}
}
