/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.im;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.StandInServer;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A conversation with another user: opened with the user's latest login that takes conversations of
 * its type; then text and data go both ways until one side closes it.
 */
public class Im {

	private final InstantMessagingService service;

	private final STUser partner;

	private final int type;

	private final List<ImListener> listeners = new CopyOnWriteArrayList<ImListener>();

	private volatile Im peer;

	/** the partner's login the conversation was opened with */
	private volatile STUserInstance partnerDetails;

	private volatile boolean open;

	Im(InstantMessagingService service, STUser partner, int type) {
		this.service = service;
		this.partner = partner;
		this.type = type;
	}

	public STUser getPartner() {
		return partner;
	}

	/**
	 * @return the partner's login the conversation was opened with (also once that login ended), null before
	 */
	public STUserInstance getPartnerDetails() {
		return partnerDetails;
	}

	public int getType() {
		return type;
	}

	public boolean isOpen() {
		return open;
	}

	public void addImListener(ImListener listener) {
		listeners.add(listener);
	}

	public void removeImListener(ImListener listener) {
		listeners.remove(listener);
	}

	public void open() {
		STBase me = service.getBase();
		StandInServer server = me.getServer();
		InstantMessagingService other = null;
		if (server != null) {
			for (STBase login : server.getLogins(partner.getId().getId())) {
				InstantMessagingService s = (InstantMessagingService) login.getSession().getCompApi("com.lotus.sametime.im.ImComp"); //$NON-NLS-1$
				if (s != null && s.accepts(type)) {
					other = s;
				}
			}
		}
		if (other == null) {
			fire(0, new ImEvent(this, this, null, 0, 0, null, STError.ST_USER_NOT_ONLINE));
			return;
		}
		Im back = new Im(other, me.getLogin().getMyUserInstance(), type);
		back.peer = this;
		back.partnerDetails = me.getLogin().getMyUserInstance();
		back.open = true;
		peer = back;
		partnerDetails = other.getBase().getLogin().getMyUserInstance();
		open = true;
		service.ims.add(this);
		other.ims.add(back);
		other.received(back);
		fire(1, new ImEvent(this, this, null, 0, 0, null, STError.ST_OK));
	}

	public void sendText(boolean encrypt, String text) {
		Im p = peer;
		if (open && p != null) {
			p.fire(3, new ImEvent(p, p, text, 0, 0, null, STError.ST_OK));
		} else {
			fire(5, new ImEvent(this, this, text, 0, 0, null, STError.ST_USER_NOT_ONLINE));
		}
	}

	public void sendData(boolean encrypt, int dataType, int dataSubType, byte[] data) {
		Im p = peer;
		if (open && p != null) {
			p.fire(4, new ImEvent(p, p, null, dataType, dataSubType, data, STError.ST_OK));
		} else {
			fire(6, new ImEvent(this, this, null, dataType, dataSubType, data, STError.ST_USER_NOT_ONLINE));
		}
	}

	/**
	 * Close the conversation: the partner is told.
	 */
	public void close(int reason) {
		Im p = peer;
		service.ims.remove(this);
		if (open) {
			open = false;
			if (p != null && p.open) {
				p.open = false;
				p.service.ims.remove(p);
				p.fire(2, new ImEvent(p, p, null, 0, 0, null, reason));
			}
		}
	}

	/** kinds: 0 open failed, 1 opened, 2 closed, 3 text, 4 data, 5 text failed, 6 data failed */
	private void fire(final int kind, final ImEvent e) {
		service.getSession().dispatch(() -> {
			for (ImListener l : listeners) {
				switch (kind) {
				case 0:
					l.openImFailed(e);
					break;
				case 1:
					l.imOpened(e);
					break;
				case 2:
					l.imClosed(e);
					break;
				case 3:
					l.textReceived(e);
					break;
				case 4:
					l.dataReceived(e);
					break;
				default:
					if (l instanceof ImListener2) {
						if (kind == 5) {
							((ImListener2) l).sendTextFailed(e);
						} else {
							((ImListener2) l).sendDataFailed(e);
						}
					}
				}
			}
		});
	}
}
