/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user in a place: receives what the others send, and has attributes the others see. */
public class MyselfInPlace extends UserInPlace {

	final List<MyMsgListener> msgListeners = new CopyOnWriteArrayList<MyMsgListener>();

	MyselfInPlace(Place place, STUserInstance me) {
		super(place, me);
	}

	public void addMyMsgListener(MyMsgListener listener) {
		msgListeners.add(listener);
	}

	public void removeMyMsgListener(MyMsgListener listener) {
		msgListeners.remove(listener);
	}

	public void changeAttribute(STExtendedAttribute attribute) {
		place.userAttribute(attribute, attribute.getKey());
	}

	public void removeAttribute(int key) {
		place.userAttribute(null, key);
	}

	void received(final MyselfEvent e) {
		place.getSession().dispatch(() -> {
			for (MyMsgListener l : msgListeners) {
				if (e.getText() != null) {
					l.textReceived(e);
				} else {
					l.dataReceived(e);
				}
			}
		});
	}
}
