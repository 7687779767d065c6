/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.types.STId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stage section of a place: the users in it; text and data sent to it reach them all. */
public class Section implements PlaceMember {

	private final Place place;

	final List<SectionListener> listeners = new CopyOnWriteArrayList<SectionListener>();

	Section(Place place) {
		this.place = place;
	}

	public STId getId() {
		return new STId(place.getName() + "/stage", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isStage() {
		return true;
	}

	public void addSectionListener(SectionListener listener) {
		listeners.add(listener);
	}

	public void removeSectionListener(SectionListener listener) {
		listeners.remove(listener);
	}

	public void sendText(String text) {
		place.sendTo(null, text, 0, null);
	}

	public void sendData(int dataType, byte[] data) {
		place.sendTo(null, null, dataType, data);
	}

	void fire(final UserInPlace[] users, final boolean entered) {
		final SectionEvent e = new SectionEvent(this, users);
		place.getSession().dispatch(() -> {
			for (SectionListener l : listeners) {
				if (entered) {
					l.usersEntered(e);
				} else {
					l.userLeft(e);
				}
			}
		});
	}
}
