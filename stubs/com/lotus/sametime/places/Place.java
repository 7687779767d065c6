/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session's handle on a place of the server. The sessions that entered a place of the same name are
 * in it together: each is told who enters and leaves, and receives what the others send.
 */
public class Place implements PlaceMember {

	private final PlacesService service;

	private final String name;

	private final String displayName;

	private final List<PlaceListener> listeners = new CopyOnWriteArrayList<PlaceListener>();

	private final Section section = new Section(this);

	private volatile MyselfInPlace myself;

	/** the handles of the sessions in the place; shared by them, kept by the server */
	private List<Place> members;

	/** the users in the place as this session sees them */
	private final List<UserInPlace> others = new CopyOnWriteArrayList<UserInPlace>();

	Place(PlacesService service, String name, String displayName) {
		this.service = service;
		this.name = name;
		this.displayName = displayName;
	}

	STSession getSession() {
		return service.getSession();
	}

	public STId getId() {
		return new STId(name, ""); //$NON-NLS-1$
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public STServer getServer() {
		StandInServer s = service.getBase().getServer();
		return s == null ? null : new STServer(new STId(s.getHost(), ""), s.getHost(), ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void addPlaceListener(PlaceListener listener) {
		listeners.add(listener);
	}

	public void removePlaceListener(PlaceListener listener) {
		listeners.remove(listener);
	}

	public boolean isInPlace() {
		return myself != null;
	}

	public MyselfInPlace getMyselfInPlace() {
		return myself;
	}

	public Section getMySection() {
		return myself == null ? null : section;
	}

	/**
	 * @return the users in the place (the user too) and the stage section
	 */
	public Enumeration getMembers() {
		Vector<PlaceMember> all = new Vector<PlaceMember>(others);
		if (myself != null) {
			all.add(myself);
			all.add(section);
		}
		return all.elements();
	}

	/**
	 * Enter the place: the user is told of its stage section and the users there, and they of the user.
	 */
	@SuppressWarnings("unchecked")
	public void enter(String password, short creationMode, boolean addToStage) {
		StandInServer server = service.getBase().getServer();
		if (server == null || myself != null) {
			fire(1, new PlaceEvent(this, this, null, STError.ST_USER_NOT_ONLINE));
			return;
		}
		final STUserInstance me = service.getBase().getLogin().getMyUserInstance();
		members = (List<Place>) server.getPlace(name, () -> new CopyOnWriteArrayList<Place>());
		myself = new MyselfInPlace(this, me);
		fire(0, new PlaceEvent(this, this, section, STError.ST_OK));
		fire(4, new PlaceEvent(this, this, section, STError.ST_OK));
		List<UserInPlace> present = new ArrayList<UserInPlace>();
		synchronized (members) { // users entering at once see each other
			for (Place p : members) {
				UserInPlace them = new UserInPlace(this, p.myself);
				others.add(them);
				present.add(them);
				UserInPlace seen = new UserInPlace(p, me);
				p.others.add(seen);
				p.section.fire(new UserInPlace[] { seen }, true);
			}
			members.add(this);
		}
		present.add(myself);
		section.fire(present.toArray(new UserInPlace[present.size()]), true);
	}

	/**
	 * Leave the place: the others are told.
	 */
	public void leave(int reason) {
		MyselfInPlace me = myself;
		if (me == null) {
			return;
		}
		myself = null;
		synchronized (members) {
			members.remove(this);
			for (Place p : members) {
				for (UserInPlace u : p.others) {
					if (u.getLoginId().equals(me.getLoginId())) {
						p.others.remove(u);
						p.section.fire(new UserInPlace[] { u }, false);
					}
				}
			}
		}
		others.clear();
		if (members.isEmpty()) {
			StandInServer server = service.getBase().getServer();
			if (server != null) {
				server.removePlace(name);
			}
		}
		fire(2, new PlaceEvent(this, this, null, reason));
	}

	public void close() {
		leave(STError.ST_OK);
	}

	/**
	 * Add an activity (a meeting tool) to the place: everyone in it is told.
	 */
	public void addActivity(int activity, byte[] data) {
		if (members != null) {
			for (Place p : members) {
				p.fire(3, new PlaceEvent(p, p, null, activity));
			}
		}
	}

	/**
	 * Set an attribute of the place: everyone in it is told.
	 */
	public void changeAttribute(final STExtendedAttribute attribute) {
		if (members == null) {
			return;
		}
		for (final Place p : members) {
			final PlaceMemberEvent e = new PlaceMemberEvent(p, p, attribute, attribute.getKey());
			p.getSession().dispatch(() -> {
				for (PlaceListener l : p.listeners) {
					l.attributeChanged(e);
				}
			});
		}
	}

	/**
	 * The user's attribute in the place changed (null: removed): the others' handles on the user are told.
	 */
	void userAttribute(STExtendedAttribute attribute, int key) {
		MyselfInPlace me = myself;
		if (me == null) {
			return;
		}
		for (Place p : members) {
			for (UserInPlace u : p.others) {
				if (u.getLoginId().equals(me.getLoginId())) {
					u.fireAttribute(attribute, key);
				}
			}
		}
	}

	/**
	 * Send text or data to everyone else in the place, or only to the login of the given id.
	 */
	void sendTo(String loginId, String text, int dataType, byte[] data) {
		MyselfInPlace me = myself;
		if (me == null) {
			return;
		}
		for (Place p : members) {
			MyselfInPlace them = p.myself;
			if (p == this || them == null || loginId != null && !loginId.equals(them.getLoginId().getId())) {
				continue;
			}
			UserInPlace sender = null;
			for (UserInPlace u : p.others) {
				if (u.getLoginId().equals(me.getLoginId())) {
					sender = u;
				}
			}
			them.received(new MyselfEvent(p, sender, text, dataType, data));
		}
	}

	/** kinds: 0 entered, 1 enter failed, 2 left, 3 activity added, 4 the stage section added */
	private void fire(final int kind, final PlaceEvent e) {
		getSession().dispatch(() -> {
			for (PlaceListener l : listeners) {
				switch (kind) {
				case 0:
					l.entered(e);
					break;
				case 1:
					l.enterFailed(e);
					break;
				case 2:
					l.left(e);
					break;
				case 3:
					l.activityAdded(e);
					break;
				default:
					l.sectionAdded(e);
				}
			}
		});
	}
}
